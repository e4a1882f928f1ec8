/*
 * Parses a nearby-places result into Location objects. When the result has no places, it records
 * the API error code in a field shared across the app.
 */
package com.vellefen.sinaweibo.domain;

import com.vellefen.sinaweibo.app.WeiboApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地点的实体列表
 */
public class Locations extends BasicInfo implements Serializable {

    private static final long serialVersionUID = 8210906302272435444L;
    private List<Location> locationList ;

    public List<Location> getLocationList() {
        return locationList;
    }

    /**
     * The list starts empty and the cursors stay 0.
     */
    public Locations() {
        locationList = new ArrayList<Location>();

    }

    public Locations(JSONObject json) {
        super(json);
        locationList = new ArrayList<Location>();
        // Places come from "pois", and the error path is taken only when that key is missing or
        // null.
        if (!json.isNull("pois")) {
            JSONArray ja = json.optJSONArray("pois");
            int arrayLength = ja.length();
            for (int i = 0; i < arrayLength; i++) {
                locationList.add(new Location(ja.optJSONObject(i)));
            }

        } else {
			/*
			 * 获取周围地点失败之后保存错误码，
			 * 以便根据相应的error code 提供 相应的错误信息
			 */
            if (!json.isNull("error_code")) {
                // Writes to a static field on WeiboApplication. The value stays there until the
                // next failed lookup overwrites it, because a successful result never clears it.
                WeiboApplication.location_errorCode = json.optInt("error_code");
            }

        }
    }



    public boolean isNotEmpty() {
        return !getLocationList().isEmpty();
    }

}
