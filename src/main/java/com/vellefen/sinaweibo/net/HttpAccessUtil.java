package com.vellefen.sinaweibo.net;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问微博接口的客户端（单例），保存当前帐号的 access token
 */
public class HttpAccessUtil {

	private static HttpAccessUtil mHttpAccessUtil;

	private Oauth2AccessToken mAccessToken;

	private HttpAccessUtil() {
	}

	public static synchronized HttpAccessUtil getInstance() {
		if (mHttpAccessUtil == null) {
			mHttpAccessUtil = new HttpAccessUtil();
		}
		return mHttpAccessUtil;
	}

	public Oauth2AccessToken getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(Oauth2AccessToken token) {
		mAccessToken = token;
	}

	/**
	 * httpMethod is "GET" or "POST". A null token means the stored one.
	 */
	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		return request(context, url, params, null, httpMethod, token);
	}

	/**
	 * With a bitmap the POST is sent as multipart/form-data and the picture goes in part "pic".
	 */
	public String request(Context context, String url, WeiboParameters params,
			Bitmap bitmap, String httpMethod, Token token) throws WeiboException {
		if (token == null) {
			token = mAccessToken;
		}
		return Utility.openUrl(context, url, httpMethod, params, bitmap, token);
	}

	/**
	 * 用帐号和密码登录（OAuth2 password grant）。成功后新的 token 即被用于之后的请求。
	 * 
	 * @return the token with the user's id, or null when the answer holds no access_token
	 */
	public Oauth2AccessToken getOauth2AccessToken(Context context, String userName,
			String password) throws WeiboException {
		WeiboParameters params = new WeiboParameters();
		params.add("grant_type", "password");
		params.add("username", userName);
		params.add("password", password);
		params.add("client_id", Configuration.APP_KEY);
		params.add("client_secret", Configuration.APP_SECRET);
		String result = Utility.openUrl(context, Configuration.ACCESS_TOKEN_URL, "POST",
				params, null, null);
		Oauth2AccessToken accessToken = null;
		try {
			JSONObject json = new JSONObject(result);
			String token = json.optString("access_token");
			if (token.length() > 0) {
				accessToken = new Oauth2AccessToken(token, json.optString("expires_in"),
						json.optString("uid"));
				setAccessToken(accessToken);
				Utility.setAuthorization(new Oauth2AccessTokenHeader());
			}
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
		return accessToken;
	}
}
