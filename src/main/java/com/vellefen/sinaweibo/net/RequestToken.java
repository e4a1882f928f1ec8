/*
 * Token subtype that only forwards the auth result string to Token's constructor.
 */
package com.vellefen.sinaweibo.net;

public class RequestToken extends Token{

	public RequestToken(String authResult) {
		super(authResult);
	}
}
