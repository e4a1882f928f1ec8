/*
 * Holds a friend group parsed from a JSON object. optLong and optString give 0 and an empty string
 * for missing keys.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 好友分组
 */
public class Group implements Serializable {

	private static final long serialVersionUID = -2462745378254081652L;
	private long id;// 分组ID
	private String idstr;// 字符串型的分组ID
	private String name;// 分组名

	public Group(JSONObject json) {
		id = json.optLong("id");
		idstr = json.optString("idstr");
		name = json.optString("name");
	}

	public long getId() {
		return id;
	}

	public String getIdstr() {
		return idstr;
	}

	public String getName() {
		return name;
	}
}
