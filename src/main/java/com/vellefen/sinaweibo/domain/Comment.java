/*
 * Builds one comment from a JSON object, including the user, status and reply comment nested in
 * it. Two comments count as equal when their ids match.
 */
package com.vellefen.sinaweibo.domain;

import com.vellefen.sinaweibo.utils.Utils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 评论数据实体类
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 835589612392595499L;
    public long id;            //评论ID
    public String text;        //评论内容
    public String source;    //来源
    public long mid;        //迷你博客ID
    public User user;        //评论者
    public Status status;    //被评论的微博
    public Comment reply_comment;//回复的评论
    public Date createdAt;    //创建时间

    public Comment(JSONObject json) {
        id = json.optLong("id");
        mid = json.optLong("mid");
        text = json.optString("text");
        source = json.optString("source");
        // The pattern matches timestamps made of the weekday, month, day, time, zone and
        // four-digit year. Parsing is done by Utils.parseStringToDate.
        createdAt = Utils.parseStringToDate(json.optString("created_at"), "EEE MMM dd HH:mm:ss z yyyy");
        // isNull is true for both a missing key and a JSON null, so user, status and reply_comment
        // stay null unless the response carries them.
        if (!json.isNull("user")) {
            user = new User(json.optJSONObject("user"));
        }
        if (!json.isNull("status")) {
            status = new Status(json.optJSONObject("status"));
        }
        if (!json.isNull("reply_comment")) {
            // Recursive: a reply that itself has a reply_comment builds a chain of Comment
            // objects, one per level of nesting.
            reply_comment = new Comment(json.optJSONObject("reply_comment"));
        }
    }


    public Date getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }

    public long getMid() {
        return mid;
    }

    public User getUser() {
        return user;
    }

    public Status getStatus() {
        return status;
    }

    public Comment getReply_comment() {
        return reply_comment;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Equality depends only on id, so two copies of the same comment from different fetches
        // compare equal.
        if (this == o || o instanceof Comment && ((Comment) o).id == id) {
            return true;
        }
        return false;
    }
}
