/*
 * Callback that reports a request's result as a code, a message and an optional exception.
 */
package cn.taldalin.passwordbook.biz.callBack;

public interface RequestCallBack
{
	static final int CODE_SUCCESS = 0;
	
	static final int CODE_FAILURE = -1;
	
	public void onResponse(int code, String msg, Exception e);
}
