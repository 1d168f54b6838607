/*
 * Reads and writes rows of the provider's password table and wraps them in PasswordTO objects
 * holding a logicId and content. getAllPasswordMap fills a logicId-to-PasswordTO map kept in
 * Global only when Global has none, and refreshPasswordMap always rebuilds it. savePassword does
 * not touch that map, so refreshPasswordMap is what brings a newly saved row into it. New logic
 * ids come from getLogicId, one above the table's largest _id.
 */
package cn.taldalin.passwordbook.biz;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.taldalin.passwordbook.Global;
import cn.taldalin.passwordbook.dao.PasswordBookProvider;
import cn.taldalin.passwordbook.entity.to.PasswordTO;
import cn.taldalin.passwordbook.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PasswordBiz {

	private Context ctx;
	private ContentResolver resolver;
	
	private static PasswordBiz biz;
	
	private PasswordBiz(Context context) {
		ctx = context;
		resolver = ctx.getContentResolver();
	}
	
	public synchronized static PasswordBiz getInstance(Context context) {
		if(biz == null) {
			biz = new PasswordBiz(context);
		}
		return biz;
	}
	
	public ArrayList<PasswordTO> getAllPasswordTO() {
		ArrayList<PasswordTO> result = new ArrayList<PasswordTO>();
		// The projection order fixes the column indices, 0 for the logic id and 1 for the content,
		// that the loop reads.
		String[] projection = new String[]{"COL_LOGIC_ID", "COL_CONTENT"};
		Cursor c = resolver.query(PasswordBookProvider.PASSWORD_CONTENT_URI, projection, null, null, null);
		PasswordTO to;
		if(c != null) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				to = new PasswordTO(c.getLong(0), c.getString(1));
				result.add(to);
				c.moveToNext();
			}
			c.close();
		}
		return result;
	}
	
	public ArrayList<String> getAllPasswordName() {
		ArrayList<String> result = new ArrayList<String>();
		String[] projection = new String[]{"COL_CONTENT"};
		Cursor c = resolver.query(PasswordBookProvider.PASSWORD_CONTENT_URI, projection, null, null, null);
		if(c != null) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				result.add(c.getString(0));
				c.moveToNext();
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * A map already in Global is returned as is, even if rows changed since it was built; rows
	 * sharing a logicId leave only the last one read.
	 */
	public HashMap<Long, PasswordTO> getAllPasswordMap() {
		HashMap<Long, PasswordTO> result = Global.getPasswordMap();
		if(result == null) {
			Cursor c = resolver.query(PasswordBookProvider.PASSWORD_CONTENT_URI, null, null, null, null);
			PasswordTO to;
			result = new HashMap<Long, PasswordTO>();
			if(c != null) {
				c.moveToFirst();
				while(!c.isAfterLast()) {
					to = new PasswordTO();
					to.logicId = c.getLong(c.getColumnIndex("COL_LOGIC_ID"));
					to.content = c.getString(c.getColumnIndex("COL_CONTENT"));
					result.put(to.logicId, to);
					c.moveToNext();
				}
				c.close();
			}
			Global.setPasswordMap(result);
		}
		return result;
	}
	
	/**
	 * Rebuilds the map from scratch and replaces Global's copy even when the table is empty or the
	 * cursor is null.
	 */
	public void refreshPasswordMap() {
		Cursor c = resolver.query(PasswordBookProvider.PASSWORD_CONTENT_URI, null, null, null, null);
		PasswordTO to;
		HashMap<Long, PasswordTO> result = new HashMap<Long, PasswordTO>();
		if(c != null) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				to = new PasswordTO();
				to.logicId = c.getLong(c.getColumnIndex("COL_LOGIC_ID"));
				to.content = c.getString(c.getColumnIndex("COL_CONTENT"));
				result.put(to.logicId, to);
				c.moveToNext();
			}
			c.close();
		}
		Global.setPasswordMap(result);
	}
	
	/**
	 * The sort key is the pinyin of the text, and serverId starts at 0. Returns the logicId it
	 * assigned, or the stored one for a password that is already stored.
	 */
	public long savePassword(String passwordStr) {
		// A stored password keeps its logic id, so the entries that point at it keep their password.
		Cursor stored = resolver.query(PasswordBookProvider.PASSWORD_CONTENT_URI, new String[] { "COL_LOGIC_ID" },
				"COL_CONTENT=?", new String[] { passwordStr }, null);
		if (stored != null) {
			// A stored id of 0 counts as not found, so the method goes on to insert a new row.
			long storedId = stored.moveToFirst() ? stored.getLong(0) : 0;
			stored.close();
			if (storedId != 0) {
				return storedId;
			}
		}
		Date now = new Date();
		long logicId = getLogicId();
		ContentValues values = new ContentValues();
		values.put("COL_ADDED_TIME", now.getTime());
		values.put("COL_CONTENT", passwordStr);
		values.put("COL_IS_DEL", 0);
		values.put("COL_LOGIC_ID", logicId);
		values.put("COL_MODIFY_TIME", now.getTime());
		values.put("COL_SERVER_ID", 0);
		values.put("COL_SORT_KEY", HanziToPinyin.getPinYin(passwordStr));
		resolver.insert(PasswordBookProvider.PASSWORD_CONTENT_URI, values);
		return logicId;
	}
	
	/**
	 * Uses max(_id), not the largest COL_LOGIC_ID: if the largest _id is 7 the result is 8, and an
	 * empty table gives a NULL max that reads as 0, so the result is 1.
	 */
	protected long getLogicId() {
		Cursor c = resolver.query(PasswordBookProvider.PASSWORD_CONTENT_URI, new String[]{" max(_id)"}, null, null, null);
		long logicId = 0;
		if (c != null) {
			c.moveToFirst();
			logicId = c.getLong(0);
			c.close();
		}
		return logicId + 1;
	}
	
	public PasswordTO getPasswordTO(long passwordLogicId) {
		// The id is joined into the selection as a number, and only the first matching row is
		// read.
		Cursor c = resolver.query(PasswordBookProvider.PASSWORD_CONTENT_URI, null, "COL_LOGIC_ID=" + passwordLogicId, null, null);
		PasswordTO to = null;
		if(c != null) {
			// no matching row leaves the result null
			if(c.moveToFirst()) {
				to = new PasswordTO();
				to.logicId = c.getLong(c.getColumnIndex("COL_LOGIC_ID"));
				to.content = c.getString(c.getColumnIndex("COL_CONTENT"));
			}
			c.close();
		}
		return to;
	}
	
}
