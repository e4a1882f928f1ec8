package com.vellefen.sinaweibo.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权返回的令牌
 */
public class Token {

	protected String mToken = "";
	protected long mExpiresIn;

	protected Token() {
	}

	/**
	 * authResult is the JSON body of the token answer, e.g.
	 * {"access_token":"..","expires_in":86400}. An unreadable body leaves the token "".
	 */
	public Token(String authResult) {
		try {
			JSONObject json = new JSONObject(authResult);
			mToken = json.optString("access_token");
			mExpiresIn = json.optLong("expires_in");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getToken() {
		return mToken;
	}
}
