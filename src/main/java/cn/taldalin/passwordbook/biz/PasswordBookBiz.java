/*
 * Reads and writes password-book rows through the content provider, always picking a row by its
 * COL_LOGIC_ID value rather than by _id. One shared instance is made on the first getInstance call
 * and keeps the resolver of the context passed then. savePasswordBook asks getLogicId for max(_id)
 * plus one, stores it as the new row's logic id and returns it, so the caller can later read the
 * row with getPasswordBookByLogicId, update it or delete it. Each row holds long ids for title,
 * account and password plus a free-text remark.
 */
package cn.taldalin.passwordbook.biz;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.taldalin.passwordbook.dao.PasswordBookProvider;

import java.util.Date;

/**
 * 密码本表操作类
 */
public class PasswordBookBiz {

	private static PasswordBookBiz biz;
	private Context ctx;
	private ContentResolver resolver;

	private PasswordBookBiz(Context ctx) {
		this.ctx = ctx;
		this.resolver = ctx.getContentResolver();
	}

	/**
	 * Synchronized so two threads making the first call cannot build two instances; the context of
	 * that first call is kept and contexts passed later are ignored.
	 */
	public static synchronized PasswordBookBiz getInstance(Context ctx) {
		if (biz == null) {
			biz = new PasswordBookBiz(ctx);
		}
		return biz;
	}

	// 获取所有的密码本
	public Cursor getAllPasswordBook() {
		// Returns every column of every row in the provider's default order; the caller owns the
		// cursor and must close it.
		return resolver.query(
				PasswordBookProvider.PASSWORD_BOOK_CONTENT_URI, null, null,
				null, null);
	}

	// 删除密码本
	public boolean delPasswordBook(long logicId) {
		// Deletes by logic id; the result is true when at least one row was removed and false when
		// no row matched.
		int row = resolver.delete(
				PasswordBookProvider.PASSWORD_BOOK_CONTENT_URI,
				"COL_LOGIC_ID=?",
				new String[] { String.valueOf(logicId) });
		return row > 0;
	}

	// 添加密码本
	public long savePasswordBook(long titleLogicId, long accountLogicId,
			long passwordLogicId, String remark) {
		// One timestamp fills both COL_ADDED_TIME and COL_MODIFY_TIME, so a new row starts with
		// the two equal.
		Date date = new Date();
		long time = date.getTime();
		// Computed before the insert so the same value is written and returned; if the largest _id
		// is 7, the new row gets logic id 8.
		long logicId = getLogicId();
		ContentValues values = new ContentValues();
		values.put("COL_ADDED_TIME", time);
		values.put("COL_ACCOUNT_ID", accountLogicId);
		values.put("COL_IS_DEL", 0);
		values.put("COL_LOGIC_ID", logicId);
		values.put("COL_MODIFY_TIME", time);
		values.put("COL_PASSWORD_ID", passwordLogicId);
		values.put("COL_REMARK", remark);
		values.put("COL_SERVER_ID", 0);
		// The sort key is the title's id, not its text, so rows order by title id.
		values.put("COL_SORT_KEY", titleLogicId);
		values.put("COL_TITLE_ID", titleLogicId);
		this.resolver.insert(PasswordBookProvider.PASSWORD_BOOK_CONTENT_URI,
				values);
		return logicId;
	}

	// 获取下一条数据的逻辑编号
	protected long getLogicId() {
		// The aggregate projection yields one value; on an empty table MAX gives NULL, which
		// getLong reads as 0, so the first id is 1.
		Cursor c = resolver.query(
				PasswordBookProvider.PASSWORD_BOOK_CONTENT_URI,
				new String[] { " max(_id)" }, null,
				null, null);
		long logicId = 0;
		if (c != null) {
			c.moveToFirst();
			logicId = c.getLong(0);
			c.close();
		}
		return logicId + 1;
	}

	// 修改密码本
	public boolean updatePasswordBook(long logicId, long titleLogicId,
			long accountLogicId, long passwordLogicId, String remark) {
		// COL_ADDED_TIME and COL_LOGIC_ID are left untouched; only the modify time is refreshed,
		// and the delete flag and server id are reset to 0.
		Date date = new Date();
		ContentValues values = new ContentValues();
		values.put("COL_ACCOUNT_ID", accountLogicId);
		values.put("COL_IS_DEL", 0);
		values.put("COL_MODIFY_TIME", date.getTime());
		values.put("COL_PASSWORD_ID", passwordLogicId);
		values.put("COL_REMARK", remark);
		values.put("COL_SERVER_ID", 0);
		values.put("COL_SORT_KEY", titleLogicId);
		values.put("COL_TITLE_ID", titleLogicId);
		int row = this.resolver
				.update(PasswordBookProvider.PASSWORD_BOOK_CONTENT_URI,
						values, "COL_LOGIC_ID=?",
						new String[] { String.valueOf(logicId) });
		return row > 0;
	}

	// 通过逻辑编号获取密码本
	public ContentValues getPasswordBookByLogicId(long passwordBookLogicId) {
		// Only the first matching row is read; its ten columns are copied into a ContentValues
		// under the same keys, so the cursor can be closed before returning.
		Cursor c = resolver.query(
				PasswordBookProvider.PASSWORD_BOOK_CONTENT_URI, null,
				"COL_LOGIC_ID=?",
				new String[] { String.valueOf(passwordBookLogicId) }, null);
		ContentValues value = null;
		// Returns null when the query itself returns null or finds no row.
		if (c != null) {
			if (!c.moveToFirst()) {
				c.close();
				return null;
			}
			value = new ContentValues();
			value.put("COL_ACCOUNT_ID",
					c.getLong(c.getColumnIndex("COL_ACCOUNT_ID")));
			value.put("COL_ADDED_TIME",
					c.getLong(c.getColumnIndex("COL_ADDED_TIME")));
			value.put("_id",
					c.getLong(c.getColumnIndex("_id")));
			value.put("COL_LOGIC_ID",
					c.getLong(c.getColumnIndex("COL_LOGIC_ID")));
			value.put("COL_MODIFY_TIME", c.getLong(c
					.getColumnIndex("COL_MODIFY_TIME")));
			value.put("COL_IS_DEL",
					c.getLong(c.getColumnIndex("COL_IS_DEL")));
			value.put("COL_PASSWORD_ID",
					c.getLong(c.getColumnIndex("COL_PASSWORD_ID")));
			value.put("COL_REMARK",
					c.getString(c.getColumnIndex("COL_REMARK")));
			value.put("COL_SERVER_ID",
					c.getLong(c.getColumnIndex("COL_SERVER_ID")));
			value.put("COL_TITLE_ID",
					c.getLong(c.getColumnIndex("COL_TITLE_ID")));
			c.close();
		}
		return value;
	}
}
