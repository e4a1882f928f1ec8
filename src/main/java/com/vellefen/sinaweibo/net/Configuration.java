/*
 * Constants read by the network code: the client_id and client_secret sent with the password
 * login, the token endpoint, and the system property that redirects every request.
 */
package com.vellefen.sinaweibo.net;

/**
 * 应用配置
 */
public class Configuration {

	/** 应用主页（检查更新时在浏览器中打开） */
	public static final String VELLEFEN_HOME = "http://www.vellefen.example/";

	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";

	/** 帐号密码登录（grant_type=password）取得 access_token 的地址 */
	public static final String ACCESS_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";

	/** 替换服务器地址的系统属性，如 http://127.0.0.1:8123 */
	public static final String SERVER_PROPERTY = "vellefen.server";
}
