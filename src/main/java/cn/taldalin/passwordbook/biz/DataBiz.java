/*
 * Backs up and restores four content-provider tables (account, password, passwordBook, title) as
 * one JSON string. getBackupContent runs the four private readers, each of which turns every row
 * of its table into a JSON object by mapping COL_ columns to short keys. recoverContent maps those
 * same keys back to columns in one provider batch that first clears all four tables and then
 * inserts the saved rows. The key and column names in the readers and in recoverContent must
 * match, or restored rows fall back to opt* defaults. One shared instance holds the Context and
 * ContentResolver of its first caller.
 */
package cn.taldalin.passwordbook.biz;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import cn.taldalin.passwordbook.dao.PasswordBookProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBiz {

	private Context ctx;
	private ContentResolver resolver;
	
	/**
	 * Single shared instance; it is built once, so every later getInstance call gets the first
	 * Context and resolver.
	 */
	private static DataBiz biz;
	
	private DataBiz(Context context) {
		ctx = context;
		resolver = ctx.getContentResolver();
	}
	
	/**
	 * Synchronized so two threads calling at the same moment cannot each build an instance.
	 */
	public synchronized static DataBiz getInstance(Context context) {
		if(biz == null) {
			biz = new DataBiz(context);
		}
		return biz;
	}
	
	/**
	 * Produces {"account":[...],"password":[...],"passwordBook":[...],"title":[...]}, and a table
	 * with no rows gives an empty array under its key.
	 */
	public String getBackupContent() throws JSONException {
		JSONObject result = new JSONObject();
		JSONArray accountDataJson = getAccountData();
		JSONArray passwordDataJson = getPasswordData();
		JSONArray passwordBookDataJson = getPasswordBookData();
		JSONArray titleDataJson = getTitleData();
		result.put("account", accountDataJson);
		result.put("password", passwordDataJson);
		result.put("passwordBook", passwordBookDataJson);
		result.put("title", titleDataJson);
		return result.toString();
	}
	
	/**
	 * All four getJSONArray calls run before any operation is built, so input missing one of the
	 * keys throws JSONException with nothing queued or applied.
	 */
	public String recoverContent(String content) throws JSONException, RemoteException, OperationApplicationException {
		JSONObject result = new JSONObject(content);
		JSONArray accountArr = result.getJSONArray("account");
		JSONArray passwordArr = result.getJSONArray("password");
		JSONArray passwordBookArr = result.getJSONArray("passwordBook");
		JSONArray titleArr = result.getJSONArray("title");
		
		// Order in this list is the order the batch runs: the four deletes come first so the
		// inserts added after them are not wiped.
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		
		// The delete carries no selection, so it targets the whole table behind the URI.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(PasswordBookProvider.ACCOUNT_CONTENT_URI);
		// Allows the provider to yield its database transaction at this operation, which matters
		// for large batches.
		builder.withYieldAllowed(true);
		operationList.add(builder.build());
		
		builder = ContentProviderOperation.newDelete(PasswordBookProvider.PASSWORD_CONTENT_URI);
		builder.withYieldAllowed(true);
		operationList.add(builder.build());
		
		builder = ContentProviderOperation.newDelete(PasswordBookProvider.PASSWORD_BOOK_CONTENT_URI);
		builder.withYieldAllowed(true);
		operationList.add(builder.build());
		
		builder = ContentProviderOperation.newDelete(PasswordBookProvider.TITLE_CONTENT_URI);
		builder.withYieldAllowed(true);
		operationList.add(builder.build());
		
		// Each array element becomes one insert, so an entry {"content":"x"} yields a row with
		// that content, 0 for every numeric column and an empty sort key, as the opt* calls fill
		// in missing keys.
		int size = accountArr.length();
		for (int i = 0; i < size; i++) {
			builder = ContentProviderOperation.newInsert(PasswordBookProvider.ACCOUNT_CONTENT_URI);
			JSONObject accountJson = accountArr.getJSONObject(i);
			builder.withValue("COL_ADDED_TIME", accountJson.optLong("addTime"));
			builder.withValue("COL_CONTENT", accountJson.optString("content"));
			builder.withValue("COL_IS_DEL", accountJson.optInt("isDel"));
			builder.withValue("COL_LOGIC_ID", accountJson.optLong("logicId"));
			builder.withValue("COL_MODIFY_TIME", accountJson.optLong("modifyTime"));
			builder.withValue("COL_SERVER_ID", accountJson.optLong("serverId"));
			builder.withValue("COL_SORT_KEY", accountJson.optString("sortKey"));
			builder.withYieldAllowed(true);
			operationList.add(builder.build());
		}
		
		size = passwordArr.length();
		for (int i = 0; i < size; i++) {
			builder = ContentProviderOperation.newInsert(PasswordBookProvider.PASSWORD_CONTENT_URI);
			JSONObject passwordJson = passwordArr.getJSONObject(i);
			builder.withValue("COL_ADDED_TIME", passwordJson.optLong("addTime"));
			builder.withValue("COL_CONTENT", passwordJson.optString("content"));
			builder.withValue("COL_IS_DEL", passwordJson.optInt("isDel"));
			builder.withValue("COL_LOGIC_ID", passwordJson.optLong("logicId"));
			builder.withValue("COL_MODIFY_TIME", passwordJson.optLong("modifyTime"));
			builder.withValue("COL_SERVER_ID", passwordJson.optLong("serverId"));
			builder.withValue("COL_SORT_KEY", passwordJson.optString("sortKey"));
			builder.withYieldAllowed(true);
			operationList.add(builder.build());
		}
		
		// passwordBook rows carry accountId, passwordId and titleId exactly as given; nothing here
		// checks them against the other arrays.
		size = passwordBookArr.length();
		for (int i = 0; i < size; i++) {
			builder = ContentProviderOperation.newInsert(PasswordBookProvider.PASSWORD_BOOK_CONTENT_URI);
			JSONObject passwordBookJson = passwordBookArr.getJSONObject(i);
			builder.withValue("COL_ACCOUNT_ID", passwordBookJson.optLong("accountId"));
			builder.withValue("COL_ADDED_TIME", passwordBookJson.optLong("addTime"));
			builder.withValue("COL_IS_DEL", passwordBookJson.optInt("isDel"));
			builder.withValue("COL_LOGIC_ID", passwordBookJson.optLong("logicId"));
			builder.withValue("COL_MODIFY_TIME", passwordBookJson.optLong("modifyTime"));
			builder.withValue("COL_PASSWORD_ID", passwordBookJson.optLong("passwordId"));
			builder.withValue("COL_SERVER_ID", passwordBookJson.optLong("serverId"));
			builder.withValue("COL_SORT_KEY", passwordBookJson.optString("sortKey"));
			builder.withValue("COL_REMARK", passwordBookJson.optString("remark"));
			builder.withValue("COL_TITLE_ID", passwordBookJson.optLong("titleId"));
			builder.withYieldAllowed(true);
			operationList.add(builder.build());
		}
		
		size = titleArr.length();
		for (int i = 0; i < size; i++) {
			builder = ContentProviderOperation.newInsert(PasswordBookProvider.TITLE_CONTENT_URI);
			JSONObject titleJson = titleArr.getJSONObject(i);
			builder.withValue("COL_ADDED_TIME", titleJson.optLong("addTime"));
			builder.withValue("COL_CONTENT", titleJson.optString("content"));
			builder.withValue("COL_IS_DEL", titleJson.optInt("isDel"));
			builder.withValue("COL_LOGIC_ID", titleJson.optLong("logicId"));
			builder.withValue("COL_MODIFY_TIME", titleJson.optLong("modifyTime"));
			builder.withValue("COL_SERVER_ID", titleJson.optLong("serverId"));
			builder.withValue("COL_SORT_KEY", titleJson.optString("sortKey"));
			builder.withYieldAllowed(true);
			operationList.add(builder.build());
		}
		
		// The whole list goes through one applyBatch call on the provider's authority;
		// RemoteException and OperationApplicationException reach the caller.
		ctx.getContentResolver().applyBatch(PasswordBookProvider.AUTHORITY, operationList);
		
		// Returns the parsed input serialised again, not anything produced by the batch.
		return result.toString();
	}
	
	/**
	 * Reads every account row; a null cursor gives an empty array.
	 */
	private JSONArray getAccountData() throws JSONException {
		JSONArray accountJsonArr = new JSONArray();
		// A null projection returns all columns, which the loop then finds by name with
		// getColumnIndex.
		Cursor cursor = resolver.query(PasswordBookProvider.ACCOUNT_CONTENT_URI, null, null, null, null);
		JSONObject accountDataJson;
		if(cursor != null) {
			// On an empty cursor isAfterLast is already true, so the loop body runs zero times.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				accountDataJson = new JSONObject();
				
				accountDataJson.put("addTime", cursor.getLong(cursor.getColumnIndex("COL_ADDED_TIME")));
				accountDataJson.put("content", cursor.getString(cursor.getColumnIndex("COL_CONTENT")));
				accountDataJson.put("isDel", cursor.getInt(cursor.getColumnIndex("COL_IS_DEL")));
				accountDataJson.put("logicId", cursor.getLong(cursor.getColumnIndex("COL_LOGIC_ID")));
				accountDataJson.put("modifyTime", cursor.getLong(cursor.getColumnIndex("COL_MODIFY_TIME")));
				accountDataJson.put("serverId", cursor.getLong(cursor.getColumnIndex("COL_SERVER_ID")));
				accountDataJson.put("sortKey", cursor.getString(cursor.getColumnIndex("COL_SORT_KEY")));
				
				accountJsonArr.put(accountDataJson);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		return accountJsonArr;
	}
	
	private JSONArray getPasswordData() throws JSONException {
		JSONArray passwordJsonArr = new JSONArray();
		Cursor cursor = resolver.query(PasswordBookProvider.PASSWORD_CONTENT_URI, null, null, null, null);
		JSONObject passwordDataJson;
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				passwordDataJson = new JSONObject();

				passwordDataJson.put("addTime", cursor.getLong(cursor.getColumnIndex("COL_ADDED_TIME")));
				passwordDataJson.put("content", cursor.getString(cursor.getColumnIndex("COL_CONTENT")));
				passwordDataJson.put("isDel", cursor.getInt(cursor.getColumnIndex("COL_IS_DEL")));
				passwordDataJson.put("logicId", cursor.getLong(cursor.getColumnIndex("COL_LOGIC_ID")));
				passwordDataJson.put("modifyTime", cursor.getLong(cursor.getColumnIndex("COL_MODIFY_TIME")));
				passwordDataJson.put("serverId", cursor.getLong(cursor.getColumnIndex("COL_SERVER_ID")));
				passwordDataJson.put("sortKey", cursor.getString(cursor.getColumnIndex("COL_SORT_KEY")));

				passwordJsonArr.put(passwordDataJson);

				cursor.moveToNext();
			}
			cursor.close();
		}
		return passwordJsonArr;
	}
	
	/**
	 * Unlike the other tables, passwordBook rows have no content column; they carry three id links
	 * and a remark instead.
	 */
	private JSONArray getPasswordBookData() throws JSONException {
		JSONArray passwordBookJsonArr = new JSONArray();
		Cursor cursor = resolver.query(PasswordBookProvider.PASSWORD_BOOK_CONTENT_URI, null, null, null, null);
		JSONObject passwordBookDataJson;
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				passwordBookDataJson = new JSONObject();

				passwordBookDataJson.put("accountId", cursor.getLong(cursor.getColumnIndex("COL_ACCOUNT_ID")));
				passwordBookDataJson.put("addTime", cursor.getLong(cursor.getColumnIndex("COL_ADDED_TIME")));
				passwordBookDataJson.put("isDel", cursor.getInt(cursor.getColumnIndex("COL_IS_DEL")));
				passwordBookDataJson.put("logicId", cursor.getLong(cursor.getColumnIndex("COL_LOGIC_ID")));
				passwordBookDataJson.put("modifyTime", cursor.getLong(cursor.getColumnIndex("COL_MODIFY_TIME")));
				passwordBookDataJson.put("passwordId", cursor.getLong(cursor.getColumnIndex("COL_PASSWORD_ID")));
				passwordBookDataJson.put("serverId", cursor.getLong(cursor.getColumnIndex("COL_SERVER_ID")));
				passwordBookDataJson.put("sortKey", cursor.getString(cursor.getColumnIndex("COL_SORT_KEY")));
				passwordBookDataJson.put("remark", cursor.getString(cursor.getColumnIndex("COL_REMARK")));
				passwordBookDataJson.put("titleId", cursor.getLong(cursor.getColumnIndex("COL_TITLE_ID")));

				passwordBookJsonArr.put(passwordBookDataJson);

				cursor.moveToNext();
			}
			cursor.close();
		}
		return passwordBookJsonArr;
	}
	
	/**
	 * Same row-to-JSON mapping as the account and password readers, applied to the title table.
	 */
	private JSONArray getTitleData() throws JSONException {
		JSONArray titleJsonArr = new JSONArray();
		Cursor cursor = resolver.query(PasswordBookProvider.TITLE_CONTENT_URI, null, null, null, null);
		JSONObject titleDataJson;
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				titleDataJson = new JSONObject();

				titleDataJson.put("addTime", cursor.getLong(cursor.getColumnIndex("COL_ADDED_TIME")));
				titleDataJson.put("content", cursor.getString(cursor.getColumnIndex("COL_CONTENT")));
				titleDataJson.put("isDel", cursor.getInt(cursor.getColumnIndex("COL_IS_DEL")));
				titleDataJson.put("logicId", cursor.getLong(cursor.getColumnIndex("COL_LOGIC_ID")));
				titleDataJson.put("modifyTime", cursor.getLong(cursor.getColumnIndex("COL_MODIFY_TIME")));
				titleDataJson.put("serverId", cursor.getLong(cursor.getColumnIndex("COL_SERVER_ID")));
				titleDataJson.put("sortKey", cursor.getString(cursor.getColumnIndex("COL_SORT_KEY")));

				titleJsonArr.put(titleDataJson);

				cursor.moveToNext();
			}
			cursor.close();
		}
		return titleJsonArr;
	}
	
	/**
	 * Joins the id and name with an underscore, for example 42 and "amy" give "42_amy.txt".
	 */
	public String getBackupFileName(long userId, String username) {
		return (userId + "_" + username + ".txt");
	}
	
}
