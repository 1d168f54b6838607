/*
 * Sends account requests to the server by placing username and password in a parameter map and
 * passing it to the inherited postRequest, with the URL built as host plus path. The result
 * reaches the caller only through the given RequestCallBack. One shared instance is made on the
 * first getInstance call.
 */
package cn.taldalin.passwordbook.biz;

import android.content.ContentResolver;
import android.content.Context;

import cn.taldalin.passwordbook.biz.callBack.RequestCallBack;
import cn.taldalin.passwordbook.contants.UrlPath;

import java.util.HashMap;

/**
 * 用户网络操作类
 */
public class UserBiz extends NetBiz {

	private static UserBiz biz;
	private Context ctx;
	private ContentResolver resolver;

	private UserBiz(Context ctx) {
		super(ctx);
		this.ctx = ctx;
		this.resolver = ctx.getContentResolver();
	}

	public static synchronized UserBiz getInstance(Context ctx) {
		if (biz == null) {
			biz = new UserBiz(ctx);
		}
		return biz;
	}

	/**
	 * Posts both credentials to the login path.
	 */
	public void login(String username, String password, RequestCallBack callBack) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("password", password);
		postRequest(UrlPath.SIMPLE_SECRET_HOST + UrlPath.URL_LOGIN, callBack, params);
	}

	/**
	 * Same parameter map as login, but sent to the URL_SIGN_IN path.
	 */
	public void signIn(String username, String password, RequestCallBack callBack) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("password", password);
		postRequest(UrlPath.SIMPLE_SECRET_HOST + UrlPath.URL_SIGN_IN, callBack, params);
	}
}
