/*
 * Builds one private message from JSON: its ids, text, screen names, sender and recipient users,
 * and raw geo object. Equality uses the id, and sorting uses creation time.
 */
package com.vellefen.sinaweibo.domain;

import com.vellefen.sinaweibo.utils.Utils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 私信的数据结构
 */
public class DirectMessage implements Serializable, Comparable<DirectMessage> {

    private static final long serialVersionUID = -3253021825891789737L;
    /**
     * idstr is read with optLong like the numeric ids, so a non-numeric value gives 0.
     */
    public long id, sender_id, recipient_id, mid, idstr;
    public Date created_at;
    public String text, sender_screen_name, recipient_screen_name, source;
    public User sender, recipient;
    public int status_id;
    public Object geo;

    public DirectMessage(JSONObject json) {
        id = json.optLong("id");
        idstr=json.optLong("idstr");
        // Parsed with the same timestamp pattern as comments. created_at is used for ordering in
        // compareTo.
        created_at = Utils.parseStringToDate(json.optString("created_at"), "EEE MMM dd HH:mm:ss z yyyy");
        text = json.optString("text");
        sender_id = json.optLong("sender_id");
        recipient_id = json.optLong("recipient_id");
        sender_screen_name = json.optString("sender_screen_name");
        recipient_screen_name =  json.optString("recipient_screen_name");
        mid = json.optLong("mid");
        source = json.optString("source");
        // status_id is read as an int, unlike the other ids, which are longs.
        status_id = json.optInt("status_id");
        // Sender and recipient users are built only when their keys hold a non-null value,
        // otherwise the fields stay null.
        if (!json.isNull("sender")) {
            sender = new User(json.optJSONObject("sender"));
        }
        if (!json.isNull("recipient")) {
            recipient = new User(json.optJSONObject("recipient"));
        }
        if (!json.isNull("geo")) {
            // Stored as the raw JSONObject typed as Object. Callers must cast it before reading
            // coordinates.
            geo = json.optJSONObject("geo");
        }
    }

    public long getId() {
        return id;
    }

    public long getIdstr() {
        return idstr;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public String getText() {
        return text;
    }

    public long getSender_id() {
        return sender_id;
    }

    public long getRecipient_id() {
        return recipient_id;
    }

    public String getSender_screen_name() {
        return sender_screen_name;
    }

    public String getRecipient_screen_name() {
        return recipient_screen_name;
    }

    public long getMid() {
        return mid;
    }

    public String getSource() {
        return source;
    }

    public int getStatus_id() {
        return status_id;
    }

    public User getSender() {
        return sender;
    }

    public User getRecipient() {
        return recipient;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Two messages with the same id are equal whatever their other fields hold.
        if (this == o || o instanceof DirectMessage && ((DirectMessage) o).id == id) {
            return true;
        }
        return false;
    }

    /**
     * Includes the nested sender and recipient, whose own toString output is appended here.
     */
    @Override
    public String toString() {
        return "DirectMessage{" + "id=" + id + ", text='" + text + '\''
                + ", sender_id=" + sender_id + ", recipient_id="
                + recipient_id + ", created_at=" + created_at
                + ", sender_screen_name='" + sender_screen_name + '\''
                + ", recipient_screen_name='" + recipient_screen_name + '\''
                + ", sender=" + sender + ", recipient=" + recipient + '}';
    }

    /**
     * Orders oldest first. A missing date is treated as Long.MIN_VALUE, so it sorts before any
     * real date, and two missing dates compare as 0. Example: times 1000 and 2000 give -1. The
     * three-way comparison avoids the overflow that subtracting Long.MIN_VALUE from a time would
     * cause.
     */
    @Override
    public int compareTo(DirectMessage another) {
        long thisTime = getCreated_at() == null ? Long.MIN_VALUE : getCreated_at().getTime();
        long anotherTime = another.getCreated_at() == null ? Long.MIN_VALUE : another.getCreated_at().getTime();
        return thisTime > anotherTime ? 1 : (thisTime == anotherTime ? 0 : -1);
    }


}
