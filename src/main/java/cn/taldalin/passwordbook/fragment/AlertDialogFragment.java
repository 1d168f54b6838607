/*
 * Builds a two-button alert from fragment arguments and passes button taps to a listener. A caller
 * turns a Params into a Bundle with createArgs, sets it as the fragment's arguments, attaches a
 * listener and calls show, which adds the fragment under the tag "ALERT". The arguments are read
 * only in onCreateDialog, so they must be set before the fragment is shown.
 */
package cn.taldalin.passwordbook.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.taldalin.passwordbook.contants.ExtraKey;

/**
 * 确认对话框：标题、内容和两个按钮的文字来自参数
 */
public class AlertDialogFragment extends DialogFragment {

	public static class Params {
		public String title;
		public String msg;
		public String positiveTxt;
		public String negativeTxt;

		public Params(String title, String msg, String positiveTxt, String negativeTxt) {
			this.title = title;
			this.msg = msg;
			this.positiveTxt = positiveTxt;
			this.negativeTxt = negativeTxt;
		}
	}

	public interface OnDialogBtnListener {
		void doPositiveClick();

		void doNegativeClick();
	}

	/**
	 * With no listener set, both buttons just dismiss the dialog, because each handler checks for
	 * null.
	 */
	private OnDialogBtnListener onDialogBtnListener;

	public AlertDialogFragment() {

	}

	public static Bundle createArgs(Params params) {
		Bundle args = new Bundle();
		args.putString(ExtraKey.TITLE, params.title);
		args.putString(ExtraKey.MSG, params.msg);
		args.putString(ExtraKey.POSITIVE_TXT, params.positiveTxt);
		args.putString(ExtraKey.NEGATIVE_TXT, params.negativeTxt);
		return args;
	}

	public void setOnDialogBtnListener(OnDialogBtnListener onDialogBtnListener) {
		this.onDialogBtnListener = onDialogBtnListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This is null unless arguments were set before showing, and the getString calls below
		// need them.
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getString(ExtraKey.TITLE));
		builder.setMessage(args.getString(ExtraKey.MSG));
		builder.setPositiveButton(args.getString(ExtraKey.POSITIVE_TXT),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onDialogBtnListener != null) {
							onDialogBtnListener.doPositiveClick();
						}
					}
				});
		builder.setNegativeButton(args.getString(ExtraKey.NEGATIVE_TXT),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onDialogBtnListener != null) {
							onDialogBtnListener.doNegativeClick();
						}
					}
				});
		return builder.create();
	}

	public void show(FragmentManager fragmentManager) {
		// A fixed tag lets callers and tests find the fragment with findFragmentByTag("ALERT").
		show(fragmentManager, "ALERT");
	}
}
