/*
 * Holds request parameters as two parallel lists in insertion order, where index i of each list
 * forms one pair. Utility walks them by index to build query strings and multipart parts.
 */
package com.vellefen.sinaweibo.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数，按加入的顺序保存；同一个键可以出现多次
 */
public class WeiboParameters {

	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();

	/**
	 * A null key or value is stored here, but Utility leaves such pairs out when encoding.
	 */
	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	/**
	 * Adds the key once for every value; null values are skipped.
	 */
	public void add(String key, String[] values) {
		if (values == null) {
			return;
		}
		for (String value : values) {
			if (value != null) {
				add(key, value);
			}
		}
	}

	public void clear() {
		mKeys.clear();
		mValues.clear();
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(int location) {
		return mValues.get(location);
	}
}
