package com.vellefen.sinaweibo.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 未读消息数
 */
public class UnreadCount implements Serializable {

	private static final long serialVersionUID = -1734861962734617398L;
	private int status;// 新微博未读数
	private int follower;// 新粉丝数
	private int cmt;// 新评论数
	private int dm;// 新私信数
	private int mentionStatus;// 新提及我的微博数
	private int mentionCmt;// 新提及我的评论数
	/**
	 * 后台提醒进程的pid，0 表示没有
	 */
	public int processId;

	public UnreadCount() {
	}

	public UnreadCount(JSONObject json) {
		status = json.optInt("status");
		follower = json.optInt("follower");
		cmt = json.optInt("cmt");
		dm = json.optInt("dm");
		mentionStatus = json.optInt("mention_status");
		mentionCmt = json.optInt("mention_cmt");
	}

	/**
	 * 清零所有未读数
	 */
	public void clean() {
		status = 0;
		follower = 0;
		cmt = 0;
		dm = 0;
		mentionStatus = 0;
		mentionCmt = 0;
	}

	/**
	 * 消息未读数：评论、私信、@我的微博和@我的评论之和
	 */
	public int getMessage() {
		return cmt + dm + mentionStatus + mentionCmt;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFollower() {
		return follower;
	}

	public void setFollower(int follower) {
		this.follower = follower;
	}

	public int getCmt() {
		return cmt;
	}

	public void setCmt(int cmt) {
		this.cmt = cmt;
	}

	public int getDm() {
		return dm;
	}

	public void setDm(int dm) {
		this.dm = dm;
	}

	public int getMentionStatus() {
		return mentionStatus;
	}

	public void setMentionStatus(int mentionStatus) {
		this.mentionStatus = mentionStatus;
	}

	public int getMentionCmt() {
		return mentionCmt;
	}

	public void setMentionCmt(int mentionCmt) {
		this.mentionCmt = mentionCmt;
	}
}
