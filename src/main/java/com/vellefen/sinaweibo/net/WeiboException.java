/*
 * Checked error for network calls, carrying either a built HTTP error message or a wrapped cause.
 */
package com.vellefen.sinaweibo.net;

/**
 * 访问微博接口出错时抛出的异常
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 475022994858770424L;

	public WeiboException(String msg) {
		super(msg);
	}

	public WeiboException(Exception cause) {
		super(cause);
	}
}
