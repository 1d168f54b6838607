/*
 * Reads and writes account records through the content resolver at ACCOUNT_CONTENT_URI, and one
 * shared instance serves the whole process. The listing methods walk a cursor into AccountTO
 * objects or into names sorted by COL_SORT_KEY. The map methods build a map from logic id to
 * account and store it in Global: getAllAccountMap reuses that map once it exists, and
 * refreshAccountMap always rebuilds it. saveAccount returns the logic id of an account with the
 * same content, or inserts a new row whose id comes from getLogicId.
 */
package cn.taldalin.passwordbook.biz;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.taldalin.passwordbook.Global;
import cn.taldalin.passwordbook.dao.PasswordBookProvider;
import cn.taldalin.passwordbook.entity.to.AccountTO;
import cn.taldalin.passwordbook.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AccountBiz {
	private Context ctx;
	private ContentResolver resolver;
	private static AccountBiz biz;

	private AccountBiz(Context ctx) {
		this.ctx = ctx;
		resolver = ctx.getContentResolver();
	}

	/**
	 * The instance keeps the context from the first call, and later calls ignore the context they
	 * pass.
	 */
	public static synchronized AccountBiz getInstance(Context ctx) {
		if (biz == null) {
			biz = new AccountBiz(ctx);
		}
		return biz;
	}

	public ArrayList<AccountTO> getAllAccountTO() {
		ArrayList<AccountTO> result = new ArrayList<AccountTO>();
		Cursor c = resolver.query(
				PasswordBookProvider.ACCOUNT_CONTENT_URI,
				new String[] { "COL_LOGIC_ID",
						"COL_CONTENT" }, null, null,
				null);
		if (c != null) {
			// On an empty cursor, moveToFirst fails and isAfterLast is already true, so the result
			// stays an empty list.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				AccountTO to = new AccountTO(c.getLong(0), c.getString(1));
				result.add(to);
				c.moveToNext();
			}
			c.close();
		}
		return result;
	}
	
	public ArrayList<String> getAllAccountName() {
		ArrayList<String> result = new ArrayList<String>();
		Cursor c = resolver.query(PasswordBookProvider.ACCOUNT_CONTENT_URI, new String[] {"COL_CONTENT"}, null, null, "COL_SORT_KEY");
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				result.add(c.getString(0));
				c.moveToNext();
			}
			c.close();
		}
		return result;
	}
	
	public HashMap<Long, AccountTO> getAllAccountMap() {
		HashMap<Long, AccountTO> result = Global.getAccountMap();
		// A null from Global means no map has been built yet. Any map already built is returned
		// as-is, even if rows have changed since then.
		if (result == null) {
			Cursor c = resolver.query(PasswordBookProvider.ACCOUNT_CONTENT_URI, null, null, null, null);
			result = new HashMap<Long, AccountTO>();

			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					AccountTO to = new AccountTO();
					to.logicId = c.getLong(c.getColumnIndex("COL_LOGIC_ID"));
					to.content = c.getString(c.getColumnIndex("COL_CONTENT"));
					
					result.put(to.logicId, to);
					c.moveToNext();
				}
				c.close();
			}
			Global.setAccountMap(result);
		}
		return result;
	}
	
	public void refreshAccountMap() {
		// A null cursor still replaces the cached map, in that case with an empty one.
		Cursor c = resolver.query(PasswordBookProvider.ACCOUNT_CONTENT_URI, null, null, null, null);
		HashMap<Long, AccountTO> result = new HashMap<Long, AccountTO>();

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				AccountTO to = new AccountTO();
				to.logicId = c.getLong(c.getColumnIndex("COL_LOGIC_ID"));
				to.content = c.getString(c.getColumnIndex("COL_CONTENT"));
				
				result.put(to.logicId, to);
				c.moveToNext();
			}
			c.close();
		}
		Global.setAccountMap(result);
	}

	public long saveAccount(String content) {
		// A stored account keeps its logic id, so the entries that point at it keep their account.
		Cursor stored = resolver.query(PasswordBookProvider.ACCOUNT_CONTENT_URI, new String[] { "COL_LOGIC_ID" },
				"COL_CONTENT=?", new String[] { content }, null);
		if (stored != null) {
			// When no row has this content, storedId is 0 and the code goes on to insert a new
			// account.
			long storedId = stored.moveToFirst() ? stored.getLong(0) : 0;
			stored.close();
			if (storedId != 0) {
				return storedId;
			}
		}
		Date date = new Date();
		long logicId = getLogicId();
		ContentValues values = new ContentValues();
		values.put("COL_ADDED_TIME", date.getTime());
		values.put("COL_CONTENT", content);
		values.put("COL_IS_DEL", 0);
		values.put("COL_LOGIC_ID", logicId);
		values.put("COL_MODIFY_TIME", date.getTime());
		values.put("COL_SERVER_ID", 0);
		// The pinyin sort key is what getAllAccountName orders by.
		values.put("COL_SORT_KEY", HanziToPinyin.getPinYin(content));
		resolver.insert(PasswordBookProvider.ACCOUNT_CONTENT_URI, values);
		return logicId;
	}

	// next logic id is the current max row id plus one
	protected long getLogicId() {
		// On an empty table, max(_id) is NULL, which getLong reads as 0, so the first logic id is
		// 1.
		Cursor c = resolver.query(PasswordBookProvider.ACCOUNT_CONTENT_URI, new String[] { " max(_id)" }, null,
				null, null);
		long logicId = 0;
		if (c != null) {
			c.moveToFirst();
			logicId = c.getLong(0);
			c.close();
		}
		return logicId + 1;
	}
}
