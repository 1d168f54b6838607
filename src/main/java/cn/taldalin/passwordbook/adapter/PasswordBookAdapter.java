/*
 * Binds each cursor row of password-book entries to a row showing its title, account and password.
 * The cursor holds only logic ids for these three values. The constructor rebuilds the title,
 * account and password maps from their Biz singletons and keeps those map references, and bindView
 * looks each id up in them. Item ids come from COL_LOGIC_ID instead of the cursor's _id.
 */
package cn.taldalin.passwordbook.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.biz.AccountBiz;
import cn.taldalin.passwordbook.biz.PasswordBiz;
import cn.taldalin.passwordbook.biz.TitleBiz;
import cn.taldalin.passwordbook.entity.to.AccountTO;
import cn.taldalin.passwordbook.entity.to.PasswordTO;
import cn.taldalin.passwordbook.entity.to.TitleTO;

import java.util.HashMap;

public class PasswordBookAdapter extends CursorAdapter {

	private Context ctx;
	private int resource;
	private LayoutInflater vi;
	private HashMap<Long, TitleTO> titleMap;
	private HashMap<Long, AccountTO> accountMap;
	private HashMap<Long, PasswordTO> passwordMap;

	public PasswordBookAdapter(Context context, int resource, Cursor c) {
		// Passing true makes CursorAdapter requery the cursor when its content changes. That does
		// not reload the three maps, which keep what they held when this adapter was built.
		super(context, c, true);
		ctx = context;
		this.resource = resource;
		this.vi = LayoutInflater.from(ctx);
		
		AccountBiz accountBiz = AccountBiz.getInstance(ctx);
		// The refresh has to come first, because getAllAccountMap returns the map already cached
		// in Global whenever one exists.
		accountBiz.refreshAccountMap();
		accountMap = accountBiz.getAllAccountMap();
		
		PasswordBiz passwordBiz = PasswordBiz.getInstance(ctx);
		passwordBiz.refreshPasswordMap();
		passwordMap = passwordBiz.getAllPasswordMap();
		
		TitleBiz titleBiz = TitleBiz.getInstance(ctx);
		titleBiz.refreshTitleMap();
		titleMap = titleBiz.getAllTitleMap();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The parent supplies layout params, and attachToRoot is false because the ListView
		// attaches the row itself.
		return vi.inflate(resource, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView titleTV = (TextView) view.findViewById(R.id.tv_title);
		long titleLogicId = cursor.getLong(cursor.getColumnIndex("COL_TITLE_ID"));
		// Rows are recycled, so the old text is cleared first. Without that, an entry with no
		// title, or an unknown one, would show the previous row's title.
		titleTV.setText(null);
		// A logic id of 0 means no title. Unlike account and password, a missing title leaves the
		// field blank instead of showing the not-set text.
		if (titleLogicId != 0) {
			TitleTO title = titleMap.get(titleLogicId);
			if (title != null) {
				titleTV.setText(title.content + "：");
			}
		}
		
		TextView accountTV = (TextView) view.findViewById(R.id.tv_account);
		long accountLogicId = cursor.getLong(cursor.getColumnIndex("COL_ACCOUNT_ID"));
		if (accountLogicId != 0) {
			AccountTO account = accountMap.get(accountLogicId);
			if (account != null) {
				// The color is set on every bind, because a recycled row may still be light gray
				// from an entry that had no account.
				accountTV.setTextColor(Color.BLACK);
				accountTV.setText(account.content);
			} else {
				accountTV.setTextColor(Color.LTGRAY);
				accountTV.setText(R.string.not_set);
			}
		} else {
			accountTV.setTextColor(Color.LTGRAY);
			accountTV.setText(R.string.not_set);
		}
		

		TextView passwordTV = (TextView) view.findViewById(R.id.tv_password);
		long passwordLogicId = cursor.getLong(cursor.getColumnIndex("COL_PASSWORD_ID"));
		if (passwordLogicId != 0) {
			PasswordTO password = passwordMap.get(passwordLogicId);
			if (password != null) {
				passwordTV.setTextColor(Color.BLACK);
				passwordTV.setText(password.content);
			} else {
				passwordTV.setTextColor(Color.LTGRAY);
				passwordTV.setText(R.string.not_set);
			}
		} else {
			passwordTV.setTextColor(Color.LTGRAY);
			passwordTV.setText(R.string.not_set);
		}
	}
	
	@Override
	public long getItemId(int position) {
		// getItem returns the cursor moved to this position, so the id is read from that row.
		Cursor c = (Cursor) getItem(position);
		return c.getLong(c.getColumnIndex("COL_LOGIC_ID"));
	}
}
