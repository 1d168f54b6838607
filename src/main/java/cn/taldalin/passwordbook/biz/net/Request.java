package cn.taldalin.passwordbook.biz.net;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request that posts its params as a form and gives the reply body as a String.
 */
public class Request extends StringRequest {

	private HashMap<String, Object> params;

	public Request(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, HashMap<String, Object> params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	/**
	 * Null params post no body.
	 */
	@Override
	protected Map<String, String> getParams() {
		if (params == null) {
			return null;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			result.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return result;
	}
}
