/*
 * Loads title rows from the content provider as a map keyed by logic id, a list of TitleTO objects
 * or a list of names, and stores new titles. getAllTitleMap builds the map once and keeps it in
 * Global, returning that cached map on every later call. saveTitle writes only to the provider and
 * never updates Global, so refreshTitleMap must run afterwards for the cached map to include a new
 * title. saveTitle returns the logic id of an existing title with the same text, and otherwise
 * inserts a row with id max(_id) plus one and a pinyin sort key.
 */
package cn.taldalin.passwordbook.biz;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.taldalin.passwordbook.Global;
import cn.taldalin.passwordbook.dao.PasswordBookProvider;
import cn.taldalin.passwordbook.entity.to.TitleTO;
import cn.taldalin.passwordbook.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TitleBiz {

	private static TitleBiz biz;
	private Context ctx;
	private ContentResolver resolver;

	private TitleBiz(Context ctx) {
		this.ctx = ctx;
		this.resolver = ctx.getContentResolver();
	}

	public static synchronized TitleBiz getInstance(Context ctx) {
		if (biz == null) {
			biz = new TitleBiz(ctx);
		}
		return biz;
	}

	// 获取所有的标题
	public HashMap<Long, TitleTO> getAllTitleMap() {
		// A null cache means it was never loaded; a map from an empty table is still non-null, so
		// it is cached and the table is not queried again.
		HashMap<Long, TitleTO> result = Global.getTitleMap();
		if (result == null) {
			Cursor c = resolver.query(PasswordBookProvider.TITLE_CONTENT_URI,
					null, null, null, null);
			result = new HashMap<Long, TitleTO>();
			if (c != null) {
				// On an empty cursor isAfterLast is already true, so the loop body never runs and
				// an empty map is returned.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					TitleTO to = new TitleTO();
					to.logicId = c.getLong(c
							.getColumnIndex("COL_LOGIC_ID"));
					to.content = c.getString(c
							.getColumnIndex("COL_CONTENT"));
					// If two rows share a logic id, the one read later replaces the earlier one in
					// the map.
					result.put(to.logicId, to);
					c.moveToNext();
				}
				c.close();
			}
			Global.setTitleMap(result);
		}
		return result;
	}

	/**
	 * Always re-queries and replaces the cache, installing an empty map when the query returns
	 * null.
	 */
	public void refreshTitleMap() {
		Cursor c = resolver.query(PasswordBookProvider.TITLE_CONTENT_URI, null,
				null, null, null);
		HashMap<Long, TitleTO> result = new HashMap<Long, TitleTO>();
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				TitleTO to = new TitleTO();
				to.logicId = c.getLong(c
						.getColumnIndex("COL_LOGIC_ID"));
				to.content = c.getString(c
						.getColumnIndex("COL_CONTENT"));
				result.put(to.logicId, to);
				c.moveToNext();
			}
			c.close();
		}
		Global.setTitleMap(result);
	}

	// 获取所有的标题
	public ArrayList<TitleTO> getAllTitleTO() {
		ArrayList<TitleTO> result = new ArrayList<TitleTO>();
		// The projection order fixes the column indices used below: 0 is the logic id and 1 is the
		// text.
		Cursor c = resolver.query(
				PasswordBookProvider.TITLE_CONTENT_URI,
				new String[] { "COL_LOGIC_ID",
						"COL_CONTENT" }, null, null, null);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				TitleTO to = new TitleTO(c.getLong(0), c.getString(1));
				result.add(to);
				c.moveToNext();
			}
			c.close();
		}
		return result;
	}

	// 获取所有的标题
	public ArrayList<String> getAllTitleName() {
		ArrayList<String> result = new ArrayList<String>();
		// Names come back in provider order, and duplicates are kept.
		Cursor c = resolver.query(PasswordBookProvider.TITLE_CONTENT_URI,
				new String[] { "COL_CONTENT" }, null, null,
				null);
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

	// 保存标题
	public long saveTitle(String content) {
		// A stored title keeps its logic id, so the entries that point at it keep their title.
		Cursor stored = resolver.query(PasswordBookProvider.TITLE_CONTENT_URI, new String[] { "COL_LOGIC_ID" },
				"COL_CONTENT=?", new String[] { content }, null);
		if (stored != null) {
			// A found id of 0 is handled like no match and falls through to the insert.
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
		// Sorting on the pinyin of the text orders Chinese titles by pronunciation rather than by
		// code point.
		values.put("COL_SORT_KEY",
				HanziToPinyin.getPinYin(content));
		this.resolver.insert(PasswordBookProvider.TITLE_CONTENT_URI, values);
		return logicId;
	}

	// 获取下一条数据的逻辑编号
	protected long getLogicId() {
		// Same max(_id) plus one rule as the other tables, applied to the title table.
		Cursor c = resolver.query(PasswordBookProvider.TITLE_CONTENT_URI,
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
}
