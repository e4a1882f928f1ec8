/*
 * Pairs a favourited status with the time it was favourited, each read only when present in the
 * JSON.
 */
package com.vellefen.sinaweibo.domain;

import com.vellefen.sinaweibo.utils.Utils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 收藏的数据格式
 */
public class Favorite implements Serializable {
    private static final long serialVersionUID = 8262977159194925263L;
    public Status status;
    public Date favorited_time;

    public Favorite() {

    }

    public Favorite(JSONObject obj) {
        if (!obj.isNull("status")) {
            status = new Status(obj.optJSONObject("status"));
        }
        // When the key is missing or null, favorited_time stays null rather than being parsed.
        if (!obj.isNull("favorited_time")) {
            favorited_time = Utils.parseStringToDate(obj.optString("favorited_time"), "EEE MMM dd HH:mm:ss z yyyy");
        }
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getFavorited_time() {
        return favorited_time;
    }
}
