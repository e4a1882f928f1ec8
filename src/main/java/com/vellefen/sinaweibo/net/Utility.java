package com.vellefen.sinaweibo.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.vellefen.sinaweibo.app.WeiboApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络访问工具：发送请求、编码参数、上传图片
 */
public class Utility {

	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SOCKET_TIMEOUT = 30000;

	private static final String BOUNDARY = "7cd4a6d158c";
	private static final String MP_BOUNDARY = "--" + BOUNDARY;
	private static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";
	/** 上传图片时文件部分的名字 */
	private static final String PIC_FIELD = "pic";

	private static Oauth2AccessTokenHeader mAuth;

	/**
	 * Installs the header that carries the access token on every request made through
	 * HttpAccessUtil.
	 */
	public static void setAuthorization(Oauth2AccessTokenHeader auth) {
		mAuth = auth;
	}

	/**
	 * When the system property "vellefen.server" is set (e.g. "http://127.0.0.1:8123"), the
	 * scheme, host and port of url are replaced by it; path and query stay. Unset, url is
	 * returned as it is.
	 */
	public static String replaceHost(String url) {
		String server = System.getProperty(Configuration.SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return server + url.substring(end);
	}

	/**
	 * map.get("url") is the address; every other entry is sent as a GET parameter. Returns the
	 * body, or null on any failure.
	 */
	public static String openUrl(Map<String, String> map, Context context) {
		String url = map.get("url");
		WeiboParameters params = new WeiboParameters();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!"url".equals(entry.getKey())) {
				params.add(entry.getKey(), entry.getValue());
			}
		}
		try {
			return openUrl(context, url, "GET", params, null, null);
		} catch (WeiboException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens url without parameters and returns the body stream, or null when it can't be read.
	 */
	public static InputStream openUrl(Context context, String url, String method) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(replaceHost(url))
					.openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(SOCKET_TIMEOUT);
			conn.setRequestMethod(method);
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends one request and returns the body. GET puts the parameters in the query string; POST
	 * sends them form-encoded, or as multipart/form-data with the picture in part "pic" when file
	 * is given. The token goes in the Authorization header. A non-2xx answer sets
	 * WeiboApplication.errorCode from the body's error_code and throws.
	 */
	static String openUrl(Context context, String url, String method,
			WeiboParameters params, Bitmap file, Token token) throws WeiboException {
		HttpURLConnection conn = null;
		try {
			String query = encodeUrl(params);
			boolean post = "POST".equalsIgnoreCase(method);
			if (!post && query.length() > 0) {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(replaceHost(url)).openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(SOCKET_TIMEOUT);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (mAuth != null) {
				String authorization = mAuth.getAuthorization(token);
				if (authorization != null) {
					conn.setRequestProperty("Authorization", authorization);
				}
			}
			if (post) {
				byte[] body;
				if (file != null) {
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + BOUNDARY);
					body = multipartBody(params, file);
				} else {
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					body = query.getBytes("UTF-8");
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int statusCode = conn.getResponseCode();
			if (statusCode < 200 || statusCode >= 300) {
				throw parseError(read(conn.getErrorStream()), statusCode);
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			throw new WeiboException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * key1=value1&key2=value2, UTF-8 URL-encoded; entries with a null value are left out.
	 */
	static String encodeUrl(WeiboParameters params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (int i = 0; i < params.size(); i++) {
			if (params.getKey(i) == null || params.getValue(i) == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append("=")
					.append(URLEncoder.encode(params.getValue(i), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipartBody(WeiboParameters params, Bitmap file) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				if (params.getKey(i) == null || params.getValue(i) == null) {
					continue;
				}
				sb.append(MP_BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(params.getKey(i))
						.append("\"\r\n\r\n");
				sb.append(params.getValue(i)).append("\r\n");
			}
		}
		sb.append(MP_BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(PIC_FIELD)
				.append("\"; filename=\"").append(PIC_FIELD).append(".jpg\"\r\n");
		sb.append("Content-Type: image/jpeg\r\n\r\n");
		bos.write(sb.toString().getBytes("UTF-8"));
		file.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		bos.write(("\r\n" + END_MP_BOUNDARY + "\r\n").getBytes("UTF-8"));
		return bos.toByteArray();
	}

	private static String read(InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		is.close();
		return new String(bos.toByteArray(), "UTF-8");
	}

	/**
	 * Reads an error body {"error":"..","error_code":N,"error_description":".."} into an
	 * Oauth2Error, publishes its code in WeiboApplication.errorCode (0 when the body has none)
	 * and builds the exception to throw.
	 */
	private static WeiboException parseError(String body, int statusCode) {
		Oauth2Error error = new Oauth2Error();
		try {
			JSONObject json = new JSONObject(body);
			error.setmError(json.optString("error"));
			error.setmErrorCode(json.optInt("error_code"));
			error.setmErrorDescription(json.optString("error_description"));
		} catch (JSONException e) {
			error.setmError(body);
		}
		WeiboApplication.errorCode = error.getmErrorCode();
		return new WeiboException("HTTP " + statusCode + " " + error.getmErrorCode() + " "
				+ error.getmError() + " " + error.getmErrorDescription());
	}
}
