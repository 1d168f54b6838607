/*
 * Lets the user pick an existing title from a single-choice list or type a new one, and reports
 * the result through OnPositiveListener. onCreate gets the shared TitleBiz, reads the current
 * title from the arguments and registers a content observer on the title URI that refreshes
 * TitleBiz's cache. onDestroyView unregisters that observer. onCreateDialog builds the list from
 * TitleBiz, and it routes both the confirm button and the keyboard Done action to addTitle, which
 * saves the text and reports a TitleTO carrying the returned id.
 */
package cn.taldalin.passwordbook.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.biz.TitleBiz;
import cn.taldalin.passwordbook.contants.ExtraKey;
import cn.taldalin.passwordbook.dao.PasswordBookProvider;
import cn.taldalin.passwordbook.entity.to.TitleTO;

import java.util.ArrayList;

public class TitleChooserDialog extends DialogFragment {

	private Context ctx;
	private LayoutInflater inflater;
	private TitleBiz titleBiz;
	/**
	 * Read from the arguments in onCreate without a null check, so arguments must be set before
	 * the fragment is shown.
	 */
	private TitleTO choseTitle;

	public interface OnPositiveListener {
		void positive(TitleTO title);
	}

	// 监听数据库，刷新缓存
	private ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			titleBiz.refreshTitleMap();
		}
	};
	private OnPositiveListener onPositiveListener;

	public TitleChooserDialog() {

	}

	public void setOnPositiveListener(OnPositiveListener onPositiveListener) {
		this.onPositiveListener = onPositiveListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
		inflater = LayoutInflater.from(ctx);
		titleBiz = TitleBiz.getInstance(ctx);
		choseTitle = getArguments().getParcelable(ExtraKey.TITLE);
		// With false for descendants, only notifications on this exact URI trigger a refresh.
		ctx.getContentResolver().registerContentObserver(
				PasswordBookProvider.TITLE_CONTENT_URI, false, observer);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final ArrayList<TitleTO> titleList = titleBiz.getAllTitleTO();
		if (choseTitle != null) {
			// When a title is already chosen, an entry with id 0 goes first so the user can clear
			// it. For example, titles A(5) and B(7) with B chosen give the list [empty, A, B] and
			// a checked position of 2.
			titleList.add(0, new TitleTO(0l, getString(R.string.set_to_empty)));
		}
		// -1 leaves every item unchecked.
		int chosePosition = -1;
		int size = titleList.size();
		String[] titleNameArr = new String[size];
		for (int i = 0; i < size; i++) {
			TitleTO to = titleList.get(i);
			// Titles are matched by logicId, not by text, and a chosen id that is missing from the
			// list leaves -1.
			if (choseTitle != null && to.logicId == choseTitle.logicId) {
				chosePosition = i;
			}
			titleNameArr[i] = to.content;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.add_or_choose_title);
		// With no titles the list is skipped, and only the input field shows.
		if (titleNameArr.length > 0) {
			builder.setSingleChoiceItems(titleNameArr, chosePosition,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (onPositiveListener != null) {
								onPositiveListener
										.positive(titleList.get(which));
							}
							// Clicking a single-choice item does not close an AlertDialog, so the
							// dialog is dismissed here.
							dismiss();
						}
					});
		}
		View v = inflater.inflate(R.layout.tile_add_title, null);
		final EditText contentEdit = (EditText) v
				.findViewById(R.id.edit_content);
		builder.setView(v);
		// 添加标题
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener check here means confirm saves nothing without a listener,
						// while the Done action calls addTitle either way.
						if (onPositiveListener != null) {
							String content = contentEdit.getText().toString();
							addTitle(content);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// The dialog is created before the editor listener is attached so that the Done action can
		// close it.
		final Dialog dialog = builder.create();
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// The Done key bypasses the dialog buttons, so it saves the title and dismisses
				// the dialog itself.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String content = contentEdit.getText().toString();
					addTitle(content);
					if (dialog != null)
						dialog.dismiss();
					handled = true;
				}
				return handled;
			}
		});
		return dialog;
	}

	private void addTitle(String content) {
		// Empty input is ignored, so nothing is saved and no callback fires.
		if (!TextUtils.isEmpty(content)) {
			long logicId = titleBiz.saveTitle(content);
			TitleTO to = new TitleTO(logicId, content);
			if (onPositiveListener != null) {
				onPositiveListener.positive(to);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// This undoes the registration made in onCreate.
		ctx.getContentResolver().unregisterContentObserver(observer);
		super.onDestroyView();
	}

	public void show(FragmentManager fragmentManager) {
		show(fragmentManager, "TITLE_CHOOSER");
	}
}
