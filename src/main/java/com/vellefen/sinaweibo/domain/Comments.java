/*
 * Parses a page of comments: the paging cursors come from BasicInfo, and each element of the
 * "comments" array becomes a Comment in commentList.
 */
package com.vellefen.sinaweibo.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多条评论的实体列表
 */
public class Comments extends BasicInfo implements Serializable {
    private static final long serialVersionUID = -5560151369446990415L;

    public List<Comment> commentList = new ArrayList<Comment>();

    public Comments(JSONObject obj) {
        super(obj);
        if (!obj.isNull("comments")) {
            JSONArray comments = obj.optJSONArray("comments");
            // A null or empty array adds nothing and leaves the list empty but not null.
            if (comments != null && comments.length() > 0) {
                for (int i = 0; i < comments.length(); i++) {
                    commentList.add(new Comment(comments.optJSONObject(i)));
                }
            }
        }
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    /**
     * Replaces the list reference. The caller's list is the one held afterward, so later changes
     * to it show here.
     */
    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public boolean isCommentListNotEmpty() {
        return !getCommentList().isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        // Only the same instance is equal. Any other Comments, even one with the same contents,
        // falls through to false.
        if (this == obj) return true;
        if (!(obj instanceof Comments)) return false;

        return false;
    }
}
