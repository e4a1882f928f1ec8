package com.vellefen.sinaweibo.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 短链接与对应的长链接
 */
public class ShortLongLinks implements Serializable {

	private static final long serialVersionUID = 6204388562306017425L;
	public String shortUrl;// 短链接
	public String longUrl = "";// 长链接
	/**
	 * 链接类型：0 网页，1 视频，2 音乐，3 活动，5 投票
	 */
	public int type;

	/**
	 * A null json (an element of "urls" that is not an object) leaves shortUrl null and longUrl
	 * "".
	 */
	public ShortLongLinks(JSONObject json) {
		if (json != null) {
			shortUrl = json.optString("url_short");
			longUrl = json.optString("url_long");
			type = json.optInt("type");
		}
	}
}
