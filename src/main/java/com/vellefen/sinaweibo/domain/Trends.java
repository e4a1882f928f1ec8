/*
 * Parses the followed-topics JSON array into FocusedTrend objects, one per element in array order;
 * a null array leaves the list empty. Both getters return this same list, and setFocusedTrendList
 * replaces it.
 */
package com.vellefen.sinaweibo.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 用户关注的话题列表
 */
public class Trends extends BasicInfo {

	private static final long serialVersionUID = -3357620530651364722L;
	private List<FocusedTrend> mFocusedTrendList = new ArrayList<FocusedTrend>();

	public Trends(JSONArray array) {
		super(array);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				mFocusedTrendList.add(new FocusedTrend(array.optJSONObject(i)));
			}
		}
	}

	public List<FocusedTrend> getTrendList() {
		return mFocusedTrendList;
	}

	public List<FocusedTrend> getFocusedTrendList() {
		return mFocusedTrendList;
	}

	public void setFocusedTrendList(List<FocusedTrend> focusedTrendList) {
		mFocusedTrendList = focusedTrendList;
	}
}
