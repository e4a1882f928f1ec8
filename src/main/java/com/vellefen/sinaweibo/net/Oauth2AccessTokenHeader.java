package com.vellefen.sinaweibo.net;

/**
 * Formats the Authorization header sent with every API request: "OAuth2 &lt;access_token&gt;".
 */
public class Oauth2AccessTokenHeader {

	public String getAuthorization(Token token) {
		if (token == null || token.getToken() == null || token.getToken().length() == 0) {
			return null;
		}
		return "OAuth2 " + token.getToken();
	}
}
