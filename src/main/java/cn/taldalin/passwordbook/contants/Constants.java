/*
 * Shared values: a log tag, an empty string, the database file name and schema version, and a
 * success code.
 */
package cn.taldalin.passwordbook.contants;

/**
 * 
 * @defined 平常用的到常量的定义
 */
public final class Constants
{
	public static final String TAG = "SimpleSecret";
	
	public static final String EMPTY_STR = "";
	
	/**
	 * Passed to DBHelper as the schema version; raising it makes the helper run its onUpgrade.
	 */
	public static final int CURRENT_VERSION = 1;
	
	public static final int CODE_SUCCESSFUL = 1;
	
	public static final String DATABASE_NAME = "DB_PASSWORD_BOOK.DB3";
}
