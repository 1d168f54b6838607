package cn.taldalin.passwordbook.entity.json;

import cn.taldalin.passwordbook.contants.Constants;

/**
 * Common part of the server's JSON replies: a "code" of CODE_SUCCESS means the call succeeded.
 */
public class BaseJson {
	public static final int CODE_SUCCESS = Constants.CODE_SUCCESSFUL;
}
