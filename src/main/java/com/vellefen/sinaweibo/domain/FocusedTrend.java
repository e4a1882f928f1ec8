/*
 * Holds one followed topic: its number, hot word and trend id. It can be filled from JSON, from
 * the constructor arguments, or through the setters.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 关注的话题
 */
public class FocusedTrend implements Serializable {
    private static final long serialVersionUID = 1293947417585195480L;
    private int num;
    private String hotword;
    private long trendId;

    public FocusedTrend() {
    }

    public FocusedTrend(int num, String hotword, long trendId) {
        super();
        this.num = num;
        this.hotword = hotword;
        this.trendId = trendId;
    }

    /**
     * A null JSON object is accepted and leaves num and trendId at 0 and hotword null.
     */
    public FocusedTrend(JSONObject json) {
        if (json != null) {
            num = json.optInt("num");
            hotword = json.optString("hotword");
            // The JSON key is trend_id, mapped here to the camel-case field.
            trendId = json.optLong("trend_id");
        }
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getHotword() {
        return hotword;
    }

    public void setHotword(String hotword) {
        this.hotword = hotword;
    }

    public long getTrendId() {
        return trendId;
    }

    public void setTrendId(long trendId) {
        this.trendId = trendId;
    }

}
