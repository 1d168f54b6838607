/*
 * Sends POST requests through a Volley queue and reports each outcome to a RequestCallBack.
 * postRequest wraps the URL, params and two listeners in the project's Request. The callback gets
 * code 0 and the response body on success, or -1 and the VolleyError on failure. The three
 * endpoint methods join UrlPath.API_HOST with a path and pass an optional "key" parameter. One
 * shared instance owns the queue.
 */
package cn.taldalin.passwordbook.biz;

import android.content.Context;

import cn.taldalin.passwordbook.biz.callBack.RequestCallBack;
import cn.taldalin.passwordbook.biz.net.Request;
import cn.taldalin.passwordbook.contants.UrlPath;
import cn.taldalin.passwordbook.utils.NLog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

public class NetBiz {
	
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAILURE = -1;
	
	/**
	 * Created on the first postRequest by getRequestQueue and reused by every later request.
	 */
	protected RequestQueue queue;
	/**
	 * Static, set once by the constructor, which getInstance runs only for the first caller.
	 */
	protected static Context ctx;
	protected static NetBiz instance;
	
	public synchronized static NetBiz getInstance(Context context) {
		if(instance == null) {
			instance = new NetBiz(context);
		}
		return instance;
	}
	
	protected NetBiz(Context context) {
		ctx = context;
	}
	
	/**
	 * Must run before queue.add, since the queue stays null until the first request.
	 */
	protected void getRequestQueue() {
		if(queue == null) {
			queue = Volley.newRequestQueue(ctx);
		}
	}
	
	/**
	 * callBack may be null, in which case the outcome is only logged; requestParams may also be
	 * null, as the no-argument getToken passes.
	 */
	public void postRequest(String urlStr, final RequestCallBack callBack, HashMap<String, Object> requestParams) {
		getRequestQueue();
		
		Request req = new Request(com.android.volley.Request.Method.POST, urlStr, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				NLog.i("success");
				if(callBack != null) {
					callBack.onResponse(CODE_SUCCESS, response, null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NLog.i("failure");
				if(callBack != null) {
					callBack.onResponse(CODE_FAILURE, null, error);
				}
			}
		}, requestParams);
		queue.add(req);
	}
	
	/**
	 * Posts to the default-token path with no parameters.
	 */
	public void getToken(RequestCallBack callBack) {
		String urlStr = UrlPath.API_HOST + UrlPath.URL_GET_DEFAULT_TOKEN;
		
		postRequest(urlStr, callBack, null);
	}
	
	public void getToken(String key, RequestCallBack callBack) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("key", key);
		
		String urlStr = UrlPath.API_HOST + UrlPath.URL_GET_TOKEN;
		
		postRequest(urlStr, callBack, params);
	}
	
	/**
	 * Sends the backup file's key as the "key" parameter to the download-token path.
	 */
	public void getDownloadURL(String backupFileKey, RequestCallBack callBack) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("key", backupFileKey);
		
		String urlStr = UrlPath.API_HOST + UrlPath.URL_GET_DOWNLOAD_TOKEN;
		
		postRequest(urlStr, callBack, params);
	}
	
}
