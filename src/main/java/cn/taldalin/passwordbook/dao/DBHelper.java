/*
 * Builds the local SQLite schema on first open and seeds default rows. The account, password,
 * title and feedback tables share one column layout, and feedback adds COL_TYPE. TAB_PASSWORD_BOOK
 * instead holds title, account and password id columns. All creates and seed inserts run inside
 * one transaction, and onUpgrade does nothing.
 */
package cn.taldalin.passwordbook.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.taldalin.passwordbook.utils.NLog;

import java.util.Date;

/**
 * 
 * @description create database and tables if they are not exist
 */
public final class DBHelper extends SQLiteOpenHelper
{
	private Context ctx;
	
	/**
	 * Nothing is opened here. SQLiteOpenHelper calls onCreate on the first getWritableDatabase or
	 * getReadableDatabase call, when the file has no schema yet.
	 */
	public DBHelper(Context ctx, String dbName, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(ctx, dbName, factory, version);

		this.ctx = ctx;
	}

	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			db.beginTransaction();
			
			// COL_CONTENT and COL_LOGIC_ID are UNIQUE. A plain insert of a duplicate value fails,
			// while the provider's replace() first deletes the clashing row.
			String sql = "create table TAB_ACCOUNT (_id INTEGER PRIMARY KEY AUTOINCREMENT, COL_ADDED_TIME INTEGER DEFAULT 0, COL_CONTENT TEXT NOT NULL UNIQUE, COL_IS_DEL INTEGER DEFAULT 0, COL_LOGIC_ID INTEGER NOT NULL UNIQUE, COL_MODIFY_TIME INTEGER DEFAULT 0, COL_SERVER_ID INTEGER DEFAULT 0, COL_SORT_KEY TEXT DEFAULT '');";
			db.execSQL(sql);
			
			sql = "create table TAB_FEED_BACK (_id INTEGER PRIMARY KEY AUTOINCREMENT, COL_ADDED_TIME INTEGER DEFAULT 0, COL_CONTENT TEXT NOT NULL UNIQUE, COL_IS_DEL INTEGER DEFAULT 0, COL_LOGIC_ID INTEGER NOT NULL UNIQUE, COL_MODIFY_TIME INTEGER DEFAULT 0, COL_SERVER_ID INTEGER DEFAULT 0, COL_SORT_KEY TEXT DEFAULT '', COL_TYPE TEXT DEFAULT '');";
			db.execSQL(sql);
			
			sql = "create table TAB_PASSWORD (_id INTEGER PRIMARY KEY AUTOINCREMENT, COL_ADDED_TIME INTEGER DEFAULT 0, COL_CONTENT TEXT NOT NULL UNIQUE, COL_IS_DEL INTEGER DEFAULT 0, COL_LOGIC_ID INTEGER NOT NULL UNIQUE, COL_MODIFY_TIME INTEGER DEFAULT 0, COL_SERVER_ID INTEGER DEFAULT 0, COL_SORT_KEY TEXT DEFAULT '');";
			db.execSQL(sql);
			
			// This table has no COL_CONTENT, so a row is unique only by _id and COL_LOGIC_ID. Its
			// id columns default to 0.
			sql = "create table TAB_PASSWORD_BOOK (_id INTEGER PRIMARY KEY AUTOINCREMENT, COL_ACCOUNT_ID INTEGER DEFAULT 0, COL_ADDED_TIME INTEGER DEFAULT 0, COL_IS_DEL INTEGER DEFAULT 0, COL_LOGIC_ID INTEGER NOT NULL UNIQUE, COL_MODIFY_TIME INTEGER DEFAULT 0, COL_PASSWORD_ID INTEGER DEFAULT 0, COL_SERVER_ID INTEGER DEFAULT 0, COL_SORT_KEY TEXT DEFAULT '', COL_REMARK TEXT DEFAULT '', COL_TITLE_ID INTEGER DEFAULT 0);";
			db.execSQL(sql);
			
			sql = "create table TAB_TITLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, COL_ADDED_TIME INTEGER DEFAULT 0, COL_CONTENT TEXT NOT NULL UNIQUE, COL_IS_DEL INTEGER DEFAULT 0, COL_LOGIC_ID INTEGER NOT NULL UNIQUE, COL_MODIFY_TIME INTEGER DEFAULT 0, COL_SERVER_ID INTEGER DEFAULT 0, COL_SORT_KEY TEXT DEFAULT '');";
			db.execSQL(sql);
			
			// One epoch-millisecond timestamp is used for every seed row, so their added and
			// modified times are equal.
			Date currentDate = new Date();
			long currentTime = currentDate.getTime();
			
			// add default data to database when it is created
			sql = "insert into TAB_TITLE(COL_ADDED_TIME, COL_CONTENT, COL_IS_DEL, COL_LOGIC_ID, COL_MODIFY_TIME, COL_SERVER_ID, COL_SORT_KEY)  " +
					"values('" + currentTime + "', 'QQ', 0, 1, " + currentTime + ", 0, 'Q Q Q Q')";
			// COL_ADDED_TIME is written as a quoted string, but the INTEGER column affinity stores
			// it as a number. The three titles get logic ids 1, 2 and 3.
			db.execSQL(sql);
			
			sql = "insert into TAB_TITLE(COL_ADDED_TIME, COL_CONTENT, COL_IS_DEL, COL_LOGIC_ID, COL_MODIFY_TIME, COL_SERVER_ID, COL_SORT_KEY)  " +
					"values('" + currentTime + "', '微信', 0, 2, " + currentTime + ", 0, 'WEI 微 XIN 信')";
			db.execSQL(sql);
			
			sql = "insert into TAB_TITLE(COL_ADDED_TIME, COL_CONTENT, COL_IS_DEL, COL_LOGIC_ID, COL_MODIFY_TIME, COL_SERVER_ID, COL_SORT_KEY)  " +
					"values('" + currentTime + "', 'Wifi', 0, 3, " + currentTime + ", 0, 'W W i i f f i i')";
			db.execSQL(sql);
			
			// and add default password book 
			sql = "insert into TAB_PASSWORD_BOOK(COL_ADDED_TIME, COL_ACCOUNT_ID, COL_IS_DEL, COL_LOGIC_ID, COL_MODIFY_TIME, COL_PASSWORD_ID, COL_SERVER_ID, COL_TITLE_ID)  " +
					"values('" + currentTime + "', 0, 0, 1, " + currentTime + ", 0, 0, 1)";
			// The seed book sets COL_TITLE_ID to 1. That is the first seeded title, whose logic id
			// is 1 and whose _id is also 1 as the first row of a new table. The account and
			// password ids are 0.
			db.execSQL(sql);
			// This line is reached only when every statement succeeded. Without it, endTransaction
			// rolls everything back.
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			// On SQLException the error is logged and not rethrown. The transaction ends without
			// being marked successful, so its statements are rolled back.
			NLog.e(e);
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Empty, so raising CURRENT_VERSION updates the stored version but adds or changes no tables.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

}
