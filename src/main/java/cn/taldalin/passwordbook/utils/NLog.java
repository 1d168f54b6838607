package cn.taldalin.passwordbook.utils;

import android.util.Log;

import cn.taldalin.passwordbook.contants.Constants;

/**
 * Logs under the app's tag. A null message is logged as "null" rather than throwing.
 */
public final class NLog {

	public static void i(String msg) {
		Log.i(Constants.TAG, String.valueOf(msg));
	}

	public static void e(Exception e) {
		Log.e(Constants.TAG, String.valueOf(e), e);
	}
}
