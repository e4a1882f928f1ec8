/*
 * Parses a page of private messages: BasicInfo supplies the cursors, and each element of
 * "direct_messages" becomes a DirectMessage.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多条私信列表的实体
 */
public class DirectMessages extends BasicInfo implements Serializable {
    /**
     * Package-private and replaceable through setDirectMessageList. The getter returns this same
     * list, not a copy.
     */
    List<DirectMessage> mDirectMessageList = new ArrayList<DirectMessage>();
    private static final long serialVersionUID = -8933495431167434753L;

    /**
     * Leaves the list empty and every cursor at 0.
     */
    public DirectMessages() {
    }

    public DirectMessages(JSONObject json) {
        super(json);
        if (!json.isNull("direct_messages")) {
            JSONArray ja = json.optJSONArray("direct_messages");
            // The length is read once before the loop, and each index gets one DirectMessage in
            // array order.
            int arrayLength = ja.length();
            for (int i = 0; i < arrayLength; i++) {
                mDirectMessageList.add(new DirectMessage(ja.optJSONObject(i)));
            }
        }
    }

    public List<DirectMessage> getDirectMessageList() {
        return mDirectMessageList;
    }

    public void setDirectMessageList(List<DirectMessage> mDirectMessageList) {
        this.mDirectMessageList = mDirectMessageList;
    }

    public boolean isDMListNotEmpty() {
        return !getDirectMessageList().isEmpty();
    }
}
