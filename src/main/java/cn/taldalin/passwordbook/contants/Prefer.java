/*
 * NAME is the shared-preferences file name; the other constants are keys inside that file, each
 * with a "prefer_" prefix.
 */
package cn.taldalin.passwordbook.contants;

public class Prefer
{
	public static final String NAME = "sp_password_book";
	
	public static final String MAIL = "prefer_mail";
	
	public static final String USERNAME = "prefer_username";
	
	public static final String COMMAND = "prefer_command";
	
	public static final String SAFE_COMMAND = "prefer_safe_command";
	
	public static final String USER_ID = "prefer_user_id";
}
