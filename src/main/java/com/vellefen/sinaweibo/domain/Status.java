/*
 * Turns one status JSON object into a Status whose public fields mirror the JSON keys, reading a
 * missing key as the org.json default (empty string, 0 or false) instead of failing. The nested
 * "user" and "retweeted_status" objects are parsed in the same pass, the latter by recursing into
 * this constructor, so a repost carries its original as a full Status. Equality and hashing rest
 * only on the numeric id.
 */
package com.vellefen.sinaweibo.domain;

import com.vellefen.sinaweibo.utils.Utils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博类
 * 
 */
public class Status implements Serializable {

	private static final long serialVersionUID = -9188121966421231801L;
	public Date createdAt;// 微博创建时间
	public String idstr;// 字符串型的微博ID
	public String text;// 微博信息内容
	public String source;// 微博来源
	public boolean favorited;// 是否已收藏，true：是，false：否
	public boolean truncated;// 是否被截断，true：是，false：否
	public long inReplyToStatusId;// 回复ID
	public long inReplyToUserId;// 回复人UID
	public String inReplyToScreenName;// 回复人昵称
	public long mid;// 微博MID
	public String bmiddle_pic;// 中等尺寸图片地址
	public String original_pic;// 原始图片地址
	public int reposts_count;// 转发数
	public int comments_count;// 评论数
	public long id;//微博ID
	/**
	 * Stays -1000 unless the "geo" coordinates are read; that value lies outside the ±90 latitude
	 * and ±180 longitude range, so it cannot be taken for a real point. The same holds for
	 * longitude below.
	 */
	public double latitude = -1000;
	public double longitude = -1000;

	/**
	 * 获取纬度
	 * @return latitude 纬度
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * 获取经度
	 * @return longitude 经度
	 */
	public double getLongitude() {
		return longitude;
	}
	public String thumbnail_pic;

	public User user;// 微博作者的用户信息字段

	public Status retweeted_status;// 被转发的原微博信息字段，当该微博为转发微博时返回

	/**
	 * 构造方法 ， 包装单条微博确认封装微博属性
	 * @param json 存放微博类中的属性
	 */
	public Status(JSONObject json) {
		// The pattern matches text such as "Tue May 31 17:46:55 +0800 2011"; the parsing itself is
		// done by Utils.parseStringToDate.
		createdAt = Utils.parseStringToDate(json.optString("created_at"), "EEE MMM dd HH:mm:ss z yyyy");
		idstr = json.optString("idstr");
		id = json.optLong("id");
		mid = json.optLong("mid");
		text = json.optString("text");
		source = json.optString("source");
		favorited = json.optBoolean("favorited");
		truncated = json.optBoolean("truncated");
		inReplyToStatusId = json.optLong("in_reply_to_status_id");
		inReplyToUserId = json.optLong("in_reply_to_user_id");
		inReplyToScreenName = json.optString("in_reply_to_screen_name");
		bmiddle_pic = json.optString("bmiddle_pic");
		original_pic = json.optString("original_pic");
		thumbnail_pic = json.optString("thumbnail_pic");
		reposts_count = json.optInt("reposts_count");
		comments_count = json.optInt("comments_count");
		if(!json.isNull("geo")){
			JSONObject geo = json.optJSONObject("geo");
			try {
				// Coordinates are read as [latitude, longitude]; if the array or an entry is
				// missing, the exception is printed and swallowed, so both values keep -1000, or
				// only longitude does when the first read succeeded.
				latitude = geo.getJSONArray("coordinates").getDouble(0);
				longitude = geo.getJSONArray("coordinates").getDouble(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!json.isNull("user")) {
			user = new User(json.optJSONObject("user"));
		}
		// Recursion stops at the first nested object whose retweeted_status key is absent or null.
		if (!json.isNull("retweeted_status")) {
			retweeted_status = new Status(json.optJSONObject("retweeted_status"));
		}
	}

	public String getIdstr() {
		return idstr;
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

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public boolean isTruncated() {
		return truncated;
	}

	public long getInReplyToStatusId() {
		return inReplyToStatusId;
	}

	public long getInReplyToUserId() {
		return inReplyToUserId;
	}

	public String getInReplyToScreenName() {
		return inReplyToScreenName;
	}

	public long getMid() {
		return mid;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public int getReposts_count() {
		return reposts_count;
	}

	public int getComments_count() {
		return comments_count;
	}

	public User getUser() {
		return user;
	}

	public Status getRetweeted_status() {
		return retweeted_status;
	}

	@Override
	public boolean equals(Object o) {
		// Two statuses are equal when their ids match, whatever their other fields hold, so the
		// same post parsed twice counts once in sets and maps.
		if (o == null) {
			return false;
		}
		else
			return this == o || (o instanceof Status && ((Status) o).id == id);
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits of the id into the low 32, as Long.hashCode does, so equal ids
		// give equal hashes; e.g. id 4294967297 (0x100000001) gives 0x100000000, which casts to 0.
		return (int) (id ^ (id >>> 32));
	}
}
