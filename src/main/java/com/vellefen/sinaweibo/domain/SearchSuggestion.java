/*
 * Builds one search suggestion from JSON, requiring every field to be present. Any missing or
 * mistyped field fails the whole object with a WeiboException.
 */
package com.vellefen.sinaweibo.domain;

import com.vellefen.sinaweibo.net.WeiboException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果建议
 */
public class SearchSuggestion implements Serializable {

    private static final long serialVersionUID = -1010463862626909380L;
    private long uid, followers_count;
    private int count;

    private String nickname, screen_name, suggestion;

    public SearchSuggestion(JSONObject json) throws WeiboException {
        super();
        // The strict get methods throw a JSONException on a missing key or an unconvertible value,
        // unlike the opt methods used elsewhere.
        try {
            this.uid = json.getLong("uid");
            this.followers_count = json.getLong("followers_count");
            this.count = json.getInt("count");
            this.nickname = json.getString("nickname");
            this.screen_name = json.getString("screen_name");
            this.suggestion = json.getString("suggestion");
        } catch (JSONException e) {
            // The JSONException is wrapped, so callers handle only WeiboException. No partially
            // filled suggestion escapes.
            throw new WeiboException(e);
        }
    }

    public long getUid() {
        return uid;
    }

    public long getFollowers_count() {
        return followers_count;
    }

    public int getCount() {
        return count;
    }

    public String getNickname() {
        return nickname;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getSuggestion() {
        return suggestion;
    }
}
