package com.vellefen.sinaweibo.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 帐号和密码入库前的编码
 */
public class EncryptUtils {

	public static String encryptBase64(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decryptBase64(String str) {
		try {
			return new String(Base64.decode(str, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
