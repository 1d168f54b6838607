/*
 * Shows a modal dialog for entering a new mail address or changing the current one, prefilled from
 * the fragment arguments. onCreate reads the starting address, and onCreateDialog uses it to pick
 * the title and prefill the edit field. The confirm button hands the typed text to
 * OnConfirmListener. onDismiss then gives OnDialogDismissListener the address read from the
 * arguments, not the typed text. Either listener may be left unset, in which case that callback is
 * skipped.
 */
package cn.taldalin.passwordbook.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.contants.ExtraKey;

/**
 * 设置安全邮箱对话框
 */
public class SafeMailDialog extends DialogFragment {

	/**
	 * Set in onCreate and used in onCreateDialog, which the framework calls afterwards.
	 */
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Stays null when the fragment has no arguments; TextUtils.isEmpty treats null and "" alike.
	 */
	private String mail;

	public interface OnConfirmListener {
		void onConfirm(Dialog dialog, String content);
	}
	public interface OnDialogDismissListener{
		void onDialogDismiss(String mail);
	}

	private OnConfirmListener onConfirmListener;
	private OnDialogDismissListener onDialogDismissListener;
	
	/**
	 * Android recreates fragments through a public no-argument constructor, so input travels in
	 * the arguments bundle instead.
	 */
	public SafeMailDialog(){
		
	}
	
	public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener){
		this.onDialogDismissListener = onDialogDismissListener;
	}
	

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
		inflater = LayoutInflater.from(ctx);
		Bundle args = getArguments();
		if(args != null){
			mail = args.getString(ExtraKey.MAIL,"");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// An empty address gives the "set" title, and any other address gives the "modify" title.
		if(TextUtils.isEmpty(mail)){
			builder.setTitle(R.string.set_mail);
		}else{
			builder.setTitle(R.string.modify_mail);
		}
		View v = inflater.inflate(R.layout.tile_set_safe_mail, null);
		final EditText contentEdit = (EditText) v
				.findViewById(R.id.edit_content);
		if(!TextUtils.isEmpty(mail)){
			contentEdit.setText(mail);
		}
		builder.setView(v);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = contentEdit.getText().toString();
						if (onConfirmListener != null) {
							// The text is passed as typed, even when empty; the listener receives
							// the fragment's dialog.
							onConfirmListener.onConfirm(getDialog(), content);
						}
					}
				});
		// AlertDialog closes itself after any button click, so cancel needs no code.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// With both flags off, the back key and outside touches are ignored, so only the two
		// buttons close the dialog.
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(onDialogDismissListener != null){
			// This runs after confirm and after cancel alike, and it always reports the original
			// address.
			onDialogDismissListener.onDialogDismiss(mail);
		}
		super.onDismiss(dialog);
	}
	
	public void show(FragmentManager fragmentManager) {
		show(fragmentManager, "SAFE_MAIL");
	}
}
