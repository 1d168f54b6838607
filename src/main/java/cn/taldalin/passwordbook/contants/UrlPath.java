/*
 * Two base hosts and the request paths for user sign-in, login, test and token requests.
 */
package cn.taldalin.passwordbook.contants;

public final class UrlPath
{
	public static final String API_HOST = "https://api.passvault.example";
	
	public static final String SIMPLE_SECRET_HOST = "https://simple-secret.passvault.example";
	
	/**
	 * Each path starts with "/" and neither host ends with one, so joining a host and a path by
	 * plain concatenation gives a well-formed URL.
	 */
	public static final String URL_SIGN_IN = "/user/sign_in";
	
	public static final String URL_LOGIN = "/user/login";
	
	public static final String URL_USER_TEST = "/user/test";
	
	public static final String URL_GET_TOKEN = "/qiniu/getSecretToken";
	
	public static final String URL_GET_DOWNLOAD_TOKEN = "/qiniu/getSecretDownloadURL";
	
	public static final String URL_GET_DEFAULT_TOKEN = "/qiniu/getSecretDefaultToken";
}
