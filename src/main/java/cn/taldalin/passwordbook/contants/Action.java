/*
 * Intent action strings: one named EXIT_ALL and one for each ACTIVITY_ screen name, each built as
 * the package name, then ".action.", then the constant's own name.
 */
package cn.taldalin.passwordbook.contants;

public final class Action
{
	/**
	 * Senders and receivers match on the exact string, so changing a value breaks matching with
	 * any code that still uses the old text.
	 */
	public static final String EXIT_ALL = "cn.taldalin.passwordbook.action.EXIT_ALL";
	
	public static final String ACTIVITY_LAUNCHER = "cn.taldalin.passwordbook.action.ACTIVITY_LAUNCHER";
	
	public static final String ACTIVITY_LOGIN = "cn.taldalin.passwordbook.action.ACTIVITY_LOGIN";
	
	public static final String ACTIVITY_SIGN_IN = "cn.taldalin.passwordbook.action.ACTIVITY_SIGN_IN";
	
	public static final String ACTIVITY_MAIN = "cn.taldalin.passwordbook.action.ACTIVITY_MAIN";
	
	public static final String ACTIVITY_SAFE = "cn.taldalin.passwordbook.action.ACTIVITY_SAFE";
	
	public static final String ACTIVITY_TITLE_EDIT = "cn.taldalin.passwordbook.action.ACTIVITY_TITLE_EDIT";
	
	public static final String ACTIVITY_ACCOUNT_EDIT = "cn.taldalin.passwordbook.action.ACTIVITY_ACCOUNT_EDIT";
	
	public static final String ACTIVITY_PASSWORD_EDIT = "cn.taldalin.passwordbook.action.ACTIVITY_PASSWORD_EDIT";
	
	public static final String ACTIVITY_PASSWORD_BOOK_EDIT = "cn.taldalin.passwordbook.action.ACTIVITY_PASSWORD_BOOK_EDIT";
	
	public static final String ACTIVITY_ABOUT_US = "cn.taldalin.passwordbook.action.ACTIVITY_ABOUT_US";
}
