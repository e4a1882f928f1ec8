package com.vellefen.sinaweibo.net;

/**
 * 访问微博接口出错时抛出的异常
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 475022994858770424L;

	/**
	 * HTTP status of the failed answer; 0 when no answer was read (network or parse failure).
	 */
	private int statusCode;

	public WeiboException(String msg) {
		super(msg);
	}

	public WeiboException(Exception cause) {
		super(cause);
	}

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
