/*
 * Exposes the local tables through a content provider. Each of five table URIs maps to a code, and
 * query, insert, delete and update switch on that code to act on one writable database opened in
 * onCreate. Inserts are done with replace, so a row that clashes on a unique column overwrites the
 * old one. Only the password book table accepts updates, and only feedback inserts notify
 * observers. applyBatch wraps the framework's per-operation dispatch in a single transaction.
 */
package cn.taldalin.passwordbook.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.taldalin.passwordbook.contants.Constants;

import java.util.ArrayList;

/**
 * 
 * @description 内容提供器
 */
public final class PasswordBookProvider extends ContentProvider
{
	/**
	 * 定义内容提供器URI
	 * 使用Uri matcher
	 * 定义查询方法 得到query后（Cursor）的处理方法等
	 */
	
	
	// 内容提供器标识
	public static final String AUTHORITY = "cn.taldalin.passwordbook.provider";
	
	// URI MIME MATCHER
	private static final UriMatcher uriMatcher;
	
	// URI MIME ALL
	public static final String MIME_ALL = "vnd.android.cursor.dir/" + AUTHORITY + ".all";
	
	// URI MIME ITEM
	public static final String MIME_ITEM = "vnd.android.cursor.item/" + AUTHORITY + ".item";
	
	// TABLE ACCOUNT URI PATH/MATCHER PATTERN
	public static final String ACCOUNT_PATH = "account";
	
	// ACCOUNT_CONTENT_URI
	public static final Uri ACCOUNT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNT_PATH);

	// TABLE PASSWORD URI PATH/MATCHER PATTERN
	public static final String PASSWORD_PATH = "password";
	
	// PASSWORD_CONTENT_URI
	public static final Uri PASSWORD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PASSWORD_PATH);
	
	// TABLE PASSWORD BOOK URI PATH/MATCHER PATTERN
	public static final String PASSWORD_BOOK_PATH = "password_book";
	
	// PASSWORD_BOOK_CONTENT_URI
	public static final Uri PASSWORD_BOOK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PASSWORD_BOOK_PATH);
	
	// TABLE TITLE_URI_PATH PATH/MATCHER PATTERN
	public static final String TITLE_PATH = "title";
	
	// TITLE_CONTENT_URI
	public static final Uri TITLE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TITLE_PATH);
	
	// TABLE FEED_BACK URI PATH/MATCHER PATTERN
	public static final String FEEDBACK_PATH = "feedback";
	
	// FEEDBACK_CONTENT_URI
	public static final Uri FEEDBACK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + FEEDBACK_PATH);
	
	// TABEL ACCOUNT URI MATCHER KEY
	public static final int ACCOUNT = 101;
	
	// TABLE PASSWORD URI_MATCHER KEY
	public static final int PASSWORD = 201;
	
	// TABLE PASSWORD BOOK URI_MATCHER KEY
	public static final int PASSWORD_BOOK = 301;
	
	// TABEL TITLE URI_MATCHER KEY
	public static final int TITLE = 401;
	
	// TABLE FEED_BACK URI_MATCHER KEY
	public static final int FEEDBACK = 501;
	
	/**
	 * Only bare table paths are registered. A URI with an appended row id, such as the ones insert
	 * returns, matches nothing, and each method then takes its default result.
	 */
	static 
	{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, ACCOUNT_PATH, ACCOUNT);
		uriMatcher.addURI(AUTHORITY, PASSWORD_PATH, PASSWORD);
		uriMatcher.addURI(AUTHORITY, PASSWORD_BOOK_PATH, PASSWORD_BOOK);
		uriMatcher.addURI(AUTHORITY, TITLE_PATH, TITLE);
		uriMatcher.addURI(AUTHORITY, FEEDBACK_PATH, FEEDBACK);
	}
	
	/**
	 * Opened once in onCreate and shared by every method.
	 */
	private SQLiteDatabase db;
	
	private Context ctx;
	
	@Override
	public boolean onCreate()
	{
		ctx = getContext();
		
		DBHelper dbHelper = new DBHelper(ctx, Constants.DATABASE_NAME, null, Constants.CURRENT_VERSION);
		// On a new database file this call runs DBHelper.onCreate, so tables and seed rows exist
		// before any query.
		db = dbHelper.getWritableDatabase();
		
		return db != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor c = null;
		
		// An unmatched URI returns null. Each table gets an alias, for example "TAB_TITLE title",
		// so a projection or selection may qualify columns as title.COL_CONTENT.
		switch (uriMatcher.match(uri))
		{
			case ACCOUNT:
				c = db.query("TAB_ACCOUNT account", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case PASSWORD:
				c = db.query("TAB_PASSWORD password", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case PASSWORD_BOOK:
				c = db.query("TAB_PASSWORD_BOOK passwordBook", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case TITLE:
				c = db.query("TAB_TITLE title", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case FEEDBACK:
				c = db.query("TAB_FEED_BACK feedback", projection, selection, selectionArgs, null, null, sortOrder);
				break;
		}
		
		return c;
	}

	@Override
	public String getType(Uri uri)
	{
		String type = null;
		
		// Every matched table reports MIME_ALL, and MIME_ITEM is not returned here. An unmatched
		// URI returns null.
		switch (uriMatcher.match(uri))
		{
			case ACCOUNT:
				type = MIME_ALL;
				break;
			case PASSWORD:
				type = MIME_ALL;
				break;
			case PASSWORD_BOOK:
				type = MIME_ALL;
				break;
			case TITLE:
				type = MIME_ALL;
				break;
			case FEEDBACK:
				type = MIME_ALL;
				break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// replace also returns -1 on failure, so both an unmatched URI and a failed write produce
		// a null result.
		long rid = -1l;
		
		switch (uriMatcher.match(uri))
		{
			case ACCOUNT:
				// replace deletes any row that conflicts on _id, COL_CONTENT or COL_LOGIC_ID
				// before inserting, so the new row gets a fresh _id.
				rid = db.replace("TAB_ACCOUNT", null, values);
				break;
			case PASSWORD:
				rid = db.replace("TAB_PASSWORD", null, values);
				break;
			case PASSWORD_BOOK:
				rid = db.replace("TAB_PASSWORD_BOOK", null, values);
				break;
			case TITLE:
				rid = db.replace("TAB_TITLE", null, values);
				break;
			case FEEDBACK:
				rid = db.replace("TAB_FEED_BACK", null, values);
				// Feedback is the only table whose inserts notify observers, and it notifies the
				// base feedback URI.
				ctx.getContentResolver().notifyChange(FEEDBACK_CONTENT_URI, null);
				break;
		}
		
		Uri resultUri = null;
		if (rid > 0)
			resultUri = ContentUris.withAppendedId(uri, rid);
		
		return resultUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int rowNum = 0;
		// A null selection deletes every row of the matched table. An unmatched URI deletes
		// nothing and returns 0.
		switch (uriMatcher.match(uri))
		{
			case ACCOUNT:
				rowNum = db.delete("TAB_ACCOUNT", selection, selectionArgs);
				break;
			case PASSWORD:
				rowNum = db.delete("TAB_PASSWORD", selection, selectionArgs);
				break;
			case PASSWORD_BOOK:
				rowNum = db.delete("TAB_PASSWORD_BOOK", selection, selectionArgs);
				break;
			case TITLE:
				rowNum = db.delete("TAB_TITLE", selection, selectionArgs);
				break;
			case FEEDBACK:
				rowNum = db.delete("TAB_FEED_BACK", selection, selectionArgs);
				break;
		}
		
		return rowNum;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int rowNum = -1;
		// Account, password and title requests leave -1, and so do feedback and unmatched URIs
		// because they have no case. Only TAB_PASSWORD_BOOK is ever written.
		switch (uriMatcher.match(uri))
		{
			case ACCOUNT:
				break;
			case PASSWORD:
				break;
			case PASSWORD_BOOK:
				rowNum = db.update("TAB_PASSWORD_BOOK", values, selection, selectionArgs);
				break;
			case TITLE:
				break;
		}
		return rowNum;
	}
	
	
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
	{
		ContentProviderResult[] results;
		
		// super.applyBatch dispatches each operation to this provider's insert, update or delete
		// on the same db, so each of those writes joins this transaction.
		db.beginTransaction(); // 所有批量操作在同一个事务中执行
		
		try
		{
			results = super.applyBatch(operations);

			db.setTransactionSuccessful(); // 当Success时候更新数据到db
		}
		catch (Exception e)
		{
			// Any exception becomes an OperationApplicationException with no message. The finally
			// block then ends the transaction without marking it successful, so no change from the
			// batch is kept.
			throw new OperationApplicationException();
		}
		finally
		{
			db.endTransaction(); // 结束事务，未成功时回滚
		}

		return results;
	}
}
