/*
 * Collects the Status objects of a list response into statusList, taking them from "reposts" when
 * that key is present and from "statuses" otherwise; the JSONObject constructor also hands the
 * object to BasicInfo.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Statuses extends BasicInfo implements Serializable {

	private static final long serialVersionUID = -6585026560164704953L;
	public List<Status> statusList = new ArrayList<Status>();

	public Statuses() {

	}

	/**
	 * Built from a bare array, so the BasicInfo part gets only what its no-argument constructor
	 * sets.
	 */
	public Statuses(JSONArray jsonArray) {
		addStatusToList(jsonArray);
	}

	public Statuses(JSONObject json) {
		super(json);
		JSONArray jsonArray;
		if (!json.isNull("reposts")) {
			jsonArray = json.optJSONArray("reposts");
			addStatusToList(jsonArray);
		} else if (!json.isNull("statuses")) {
			jsonArray = json.optJSONArray("statuses");
			addStatusToList(jsonArray);
		}
	}

	private void addStatusToList(JSONArray jsonArray) {
		// Entries keep their array order; an empty array leaves statusList empty rather than null.
		int length = jsonArray.length();
		for (int index = 0; index < length; index++) {
			// 跳过没有作者信息的微博
			if (!jsonArray.optJSONObject(index).isNull("user")){
				statusList.add(new Status(jsonArray.optJSONObject(index)));
			}
		}
	}

	public List<Status> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<Status> statusList) {
		this.statusList = statusList;
	}

	public boolean isStatusListNotEmpty() {
		return !statusList.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		else if (!(o instanceof Statuses))
			return false;
		else
			return false;

	}

}
