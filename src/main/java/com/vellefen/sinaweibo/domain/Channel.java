/*
 * Keeps a channel's text fields as read from JSON and caps the comma-separated uid list handed out
 * at twenty entries.
 */
package com.vellefen.sinaweibo.domain;

import org.json.JSONObject;

/**
 * 为了分组微群频道功能准备的数据结构
 */
public class Channel {

    /**
     * Each field starts as an empty string. The constructor then overwrites every one with
     * optString, which also gives an empty string for a missing key.
     */
    private String uids = "", ad = "", description = "", filter = "",
            channel_id = "", avatar = "", position = "", type = "", name = "";
    public Channel(JSONObject json) {
        uids = json.optString("uids");
        ad = json.optString("ad");
        description = json.optString("description");
        filter = json.optString("filter");
        channel_id = json.optString("channel_id");
        avatar = json.optString("avatar");
        position = json.optString("position");
        type = json.optString("type");
        name = json.optString("name");

    }

    /**
     * 最多返回前20个uid，以逗号分隔
     */
    public String getUids() {
        // Example: with 25 ids, the result joins ids 0 through 19 with commas and has no trailing
        // comma, because index 19 skips the separator. With 20 or fewer ids, the stored string is
        // returned unchanged. An empty uids string splits into one element and comes back as an
        // empty string.
        String[] split = uids.split(",");
        String uidStr = uids;
        if(split.length > 20) {
            uidStr = "";
            for(int i = 0; i< 20; i++) {
                uidStr += split[i];
                if(i == 19) {
                    continue;
                }
                uidStr += ",";
            }
        }
        return uidStr;
    }

    public String getAd() {
        return ad;
    }

    public String getDescription() {
        return description;
    }

    public String getFilter() {
        return filter;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
