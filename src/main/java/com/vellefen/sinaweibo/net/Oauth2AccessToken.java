package com.vellefen.sinaweibo.net;

/**
 * OAuth2 access token, with the id of the user it was issued to.
 */
public class Oauth2AccessToken extends Token {

	private long mUserId;

	/**
	 * expiresIn and uid may be null (a token restored from the database carries neither); they
	 * then read as 0.
	 */
	public Oauth2AccessToken(String accessToken, String expiresIn, String uid) {
		mToken = accessToken;
		mExpiresIn = parseLong(expiresIn);
		mUserId = parseLong(uid);
	}

	public long getUserId() {
		return mUserId;
	}

	private static long parseLong(String value) {
		try {
			return value == null ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
