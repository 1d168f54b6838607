/*
 * Collects a numeric command from a ten-key keypad inside an alert dialog and passes it to a
 * listener. onCreate resolves the title and keeps the activity as context and inflater, which
 * onCreateDialog then uses to build the keypad. Every digit and the cancel button edit one shared
 * buffer, and the display is reset to it after each change. A link mails the stored safe command
 * to the stored recovery mail.
 */
package cn.taldalin.passwordbook.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.contants.ExtraKey;
import cn.taldalin.passwordbook.contants.Prefer;

/**
 * 输入口令对话框：数字键盘输入，确认时交给监听器；对话框由监听器决定是否关闭
 */
public class CommandDialog extends DialogFragment {

	private Context ctx;
	private LayoutInflater inflater;
	private int title;
	/**
	 * Only the cancel button empties this; confirming leaves the digits in place for any further
	 * typing.
	 */
	private StringBuilder content = new StringBuilder();

	public interface OnConfirmListener {
		void onConfirm(Dialog dialog, String content);
	}

	private OnConfirmListener onConfirmListener;

	public CommandDialog() {

	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are set here because the framework calls onCreate before onCreateDialog, which
		// needs both.
		ctx = getActivity();
		inflater = LayoutInflater.from(ctx);
		Bundle args = getArguments();
		// Without an "extra_title" argument the dialog asks for the command.
		title = args == null ? R.string.input_command : args.getInt(ExtraKey.TITLE, R.string.input_command);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tile_command_content, null);
		final TextView contentTV = (TextView) v.findViewById(R.id.tv_content);
		// The index of each id is the digit it types: btn_zero at 0 appends 0, and btn_seven at 7
		// appends 7.
		int[] digitIds = { R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
				R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine };
		for (int i = 0; i < digitIds.length; i++) {
			// A final copy is made on each pass, so each listener keeps its own digit rather than
			// the loop counter.
			final int digit = i;
			v.findViewById(digitIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					content.append(digit);
					contentTV.setText(content);
				}
			});
		}
		v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				content.setLength(0);
				contentTV.setText(content);
			}
		});
		v.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onConfirmListener != null) {
					// The listener gets a String copy of the buffer, empty if no digit was typed,
					// and the dialog itself so it can close it.
					onConfirmListener.onConfirm(getDialog(), content.toString());
				}
			}
		});
		v.findViewById(R.id.tv_forget_command).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				forgetCommand();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setView(v);
		AlertDialog dialog = builder.create();
		// Taps outside the keypad do not close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Sends the stored safe command to the stored recovery mail.
	 */
	private void forgetCommand() {
		SharedPreferences preferences = ctx.getSharedPreferences(Prefer.NAME, Context.MODE_PRIVATE);
		// An unset mail reads as empty, so it gets the same not-set toast as a blank one.
		String mail = preferences.getString(Prefer.MAIL, "");
		if (TextUtils.isEmpty(mail)) {
			Toast.makeText(ctx, R.string.not_set_safe_mail, Toast.LENGTH_SHORT).show();
		} else {
			String safeCommand = preferences.getString(Prefer.SAFE_COMMAND, "");
			// ACTION_SENDTO with a mailto URI offers only mail apps, with the stored mail as
			// recipient.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail));
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.forget_command_subject));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.forget_command_content, safeCommand));
			startActivity(Intent.createChooser(intent, getString(R.string.forget_command)));
			Toast.makeText(ctx, R.string.command_sent, Toast.LENGTH_SHORT).show();
		}
	}

	public void show(FragmentManager fragmentManager) {
		show(fragmentManager, "COMMAND");
	}
}
