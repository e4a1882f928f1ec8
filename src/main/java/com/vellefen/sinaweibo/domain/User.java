package com.vellefen.sinaweibo.domain;

import android.database.Cursor;
import android.text.TextUtils;

import com.vellefen.sinaweibo.database.SQLiteTemplate;
import com.vellefen.sinaweibo.utils.EncryptUtils;
import com.vellefen.sinaweibo.utils.Utils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 用户信息实体类
 */
public class User implements Serializable {

	private static final long serialVersionUID = 3473349612676541457L;
	private long id;// 用户UID
	private String screen_name;// 微博昵称
	private String name;// 友好显示名称
	private String location;// 地址
	private String description;// 个人描述
	private String url;// 用户博客地址
	private String profile_image_url;// 自定义图像
	private String avatar_large;// 大头像地址
	private String domain;// 用户个性化URL
	private String gender;// 性别,m--男，f--女,n--未知
	private int followers_count;// 粉丝数
	private int friends_count;// 关注数
	private int statuses_count;// 微博数
	private int favourites_count;// 收藏数
	private int bi_followers_count;// 互粉数
	private Date created_at;// 创建时间
	private boolean following;// 当前登录用户是否已关注该用户
	private boolean follow_me;// 该用户是否关注当前登录用户
	private boolean allow_all_act_msg;// 是否允许所有人给我发私信
	private boolean verified;// 是否是微博认证用户
	private int verified_type;// 认证类型
	private String verified_reason;// 认证原因
	private String remark;// 备注
	private String birthday;
	private int url_visible;

	// 以下只保存在本地
	private String email;// 登录帐号
	private String passWord;// 登录密码
	private String accessToken;
	private int recent_flag;// 1：最近@过的人

	public User() {
	}

	/**
	 * Missing keys read as "", 0 or false, so remark and gender are never null here.
	 */
	public User(JSONObject json) {
		id = json.optLong("id");
		screen_name = json.optString("screen_name");
		name = json.optString("name");
		location = json.optString("location");
		description = json.optString("description");
		url = json.optString("url");
		profile_image_url = json.optString("profile_image_url");
		avatar_large = json.optString("avatar_large");
		domain = json.optString("domain");
		gender = json.optString("gender");
		followers_count = json.optInt("followers_count");
		friends_count = json.optInt("friends_count");
		statuses_count = json.optInt("statuses_count");
		favourites_count = json.optInt("favourites_count");
		bi_followers_count = json.optInt("bi_followers_count");
		created_at = Utils.parseStringToDate(json.optString("created_at"), "EEE MMM dd HH:mm:ss z yyyy");
		following = json.optBoolean("following");
		follow_me = json.optBoolean("follow_me");
		allow_all_act_msg = json.optBoolean("allow_all_act_msg");
		verified = json.optBoolean("verified");
		verified_type = json.optInt("verified_type");
		verified_reason = json.optString("verified_reason");
		remark = json.optString("remark");
		birthday = json.optString("birthday");
		url_visible = json.optInt("url_visible");
	}

	/**
	 * Copies the fields read from the API. email, passWord and accessToken are only taken when
	 * user carries them, so a fresh copy from the server keeps the local login data.
	 */
	public void setUser(User user) {
		id = user.id;
		screen_name = user.screen_name;
		name = user.name;
		location = user.location;
		description = user.description;
		url = user.url;
		profile_image_url = user.profile_image_url;
		avatar_large = user.avatar_large;
		domain = user.domain;
		gender = user.gender;
		followers_count = user.followers_count;
		friends_count = user.friends_count;
		statuses_count = user.statuses_count;
		favourites_count = user.favourites_count;
		bi_followers_count = user.bi_followers_count;
		created_at = user.created_at;
		following = user.following;
		follow_me = user.follow_me;
		allow_all_act_msg = user.allow_all_act_msg;
		verified = user.verified;
		verified_type = user.verified_type;
		verified_reason = user.verified_reason;
		remark = user.remark;
		birthday = user.birthday;
		url_visible = user.url_visible;
		if (!TextUtils.isEmpty(user.email)) {
			email = user.email;
		}
		if (!TextUtils.isEmpty(user.passWord)) {
			passWord = user.passWord;
		}
		if (!TextUtils.isEmpty(user.accessToken)) {
			accessToken = user.accessToken;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getScreenName() {
		return screen_name;
	}

	public void setScreenName(String screenName) {
		this.screen_name = screenName;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(int followers_count) {
		this.followers_count = followers_count;
	}

	public int getFriends_count() {
		return friends_count;
	}

	public void setFriends_count(int friends_count) {
		this.friends_count = friends_count;
	}

	public int getStatuses_count() {
		return statuses_count;
	}

	public void setStatuses_count(int statuses_count) {
		this.statuses_count = statuses_count;
	}

	public int getFavourites_count() {
		return favourites_count;
	}

	public void setFavourites_count(int favourites_count) {
		this.favourites_count = favourites_count;
	}

	public int getBi_followers_count() {
		return bi_followers_count;
	}

	public void setBi_followers_count(int bi_followers_count) {
		this.bi_followers_count = bi_followers_count;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean isFollow_me() {
		return follow_me;
	}

	public boolean isAllow_all_act_msg() {
		return allow_all_act_msg;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public int getVerified_type() {
		return verified_type;
	}

	public String getVerified_reason() {
		return verified_reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getUrl_visible() {
		return url_visible;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getRecent_flag() {
		return recent_flag;
	}

	public void setRecent_flag(int recent_flag) {
		this.recent_flag = recent_flag;
	}

	/**
	 * 登录帐号表；name 和 password 列保存 base64 编码后的帐号和密码
	 */
	public static class UserTable {

		public static final String TABLE_NAME = "t_user";
		public static final String[] IndexColumns = new String[] { Columns.ID,
				Columns.NAME, Columns.PASSWORD, Columns.ACCESS_TOKEN,
				Columns.SCREEN_NAME, Columns.LOCATION, Columns.DESCRIPTION,
				Columns.DOMAIN, Columns.GENDER, Columns.PROFILE_IMAGE_URL,
				Columns.BIRTHDAY, Columns.URL, Columns.URL_VISIBLE,
				Columns.FOLLOWERS_COUNT, Columns.FRIENDS_COUNT,
				Columns.STATUSES_COUNT, Columns.FAVOURITES_COUNT,
				Columns.BI_FOLLOWERS_COUNT };

		public static class Columns {
			public static final String ID = "_id";
			public static final String NAME = "name";
			public static final String PASSWORD = "password";
			public static final String ACCESS_TOKEN = "access_token";
			public static final String SCREEN_NAME = "screen_name";
			public static final String LOCATION = "location";
			public static final String DESCRIPTION = "description";
			public static final String DOMAIN = "domain";
			public static final String GENDER = "gender";
			public static final String PROFILE_IMAGE_URL = "profile_image_url";
			public static final String BIRTHDAY = "birthday";
			public static final String URL = "url";
			public static final String URL_VISIBLE = "url_visible";
			public static final String FOLLOWERS_COUNT = "followers_count";
			public static final String FRIENDS_COUNT = "friends_count";
			public static final String STATUSES_COUNT = "statuses_count";
			public static final String FAVOURITES_COUNT = "favourites_count";
			public static final String BI_FOLLOWERS_COUNT = "bi_followers_count";
		}

		public static String getCreateSQL() {
			StringBuilder builder = new StringBuilder();
			builder.append(TABLE_NAME).append("(").append(" ")
					.append(Columns.ID).append(" INTEGER PRIMARY KEY, ")
					.append(Columns.NAME).append(" TEXT, ")
					.append(Columns.PASSWORD).append(" TEXT, ")
					.append(Columns.ACCESS_TOKEN).append(" TEXT, ")
					.append(Columns.SCREEN_NAME).append(" TEXT, ")
					.append(Columns.LOCATION).append(" TEXT, ")
					.append(Columns.DESCRIPTION).append(" TEXT, ")
					.append(Columns.DOMAIN).append(" TEXT, ")
					.append(Columns.GENDER).append(" TEXT, ")
					.append(Columns.PROFILE_IMAGE_URL).append(" TEXT, ")
					.append(Columns.BIRTHDAY).append(" TEXT, ")
					.append(Columns.URL).append(" TEXT, ")
					.append(Columns.URL_VISIBLE).append(" INTEGER, ")
					.append(Columns.FOLLOWERS_COUNT).append(" INTEGER, ")
					.append(Columns.FRIENDS_COUNT).append(" INTEGER, ")
					.append(Columns.STATUSES_COUNT).append(" INTEGER, ")
					.append(Columns.FAVOURITES_COUNT).append(" INTEGER, ")
					.append(Columns.BI_FOLLOWERS_COUNT).append(" INTEGER")
					.append(");");
			return "CREATE TABLE IF NOT EXISTS " + builder.toString();
		}

		public static class UserRowMapper implements SQLiteTemplate.RowMapper<User> {

			@Override
			public User mapRow(Cursor cursor, int rowNum) {
				User user = new User();
				user.id = cursor.getLong(cursor.getColumnIndex(Columns.ID));
				String email = cursor.getString(cursor.getColumnIndex(Columns.NAME));
				if (email != null) {
					user.email = EncryptUtils.decryptBase64(email);
				}
				String password = cursor.getString(cursor.getColumnIndex(Columns.PASSWORD));
				if (password != null) {
					user.passWord = EncryptUtils.decryptBase64(password);
				}
				user.accessToken = cursor.getString(cursor.getColumnIndex(Columns.ACCESS_TOKEN));
				user.screen_name = cursor.getString(cursor.getColumnIndex(Columns.SCREEN_NAME));
				user.location = cursor.getString(cursor.getColumnIndex(Columns.LOCATION));
				user.description = cursor.getString(cursor.getColumnIndex(Columns.DESCRIPTION));
				user.domain = cursor.getString(cursor.getColumnIndex(Columns.DOMAIN));
				user.gender = cursor.getString(cursor.getColumnIndex(Columns.GENDER));
				user.profile_image_url = cursor.getString(cursor
						.getColumnIndex(Columns.PROFILE_IMAGE_URL));
				user.birthday = cursor.getString(cursor.getColumnIndex(Columns.BIRTHDAY));
				user.url = cursor.getString(cursor.getColumnIndex(Columns.URL));
				user.url_visible = cursor.getInt(cursor.getColumnIndex(Columns.URL_VISIBLE));
				user.followers_count = cursor.getInt(cursor
						.getColumnIndex(Columns.FOLLOWERS_COUNT));
				user.friends_count = cursor.getInt(cursor.getColumnIndex(Columns.FRIENDS_COUNT));
				user.statuses_count = cursor.getInt(cursor
						.getColumnIndex(Columns.STATUSES_COUNT));
				user.favourites_count = cursor.getInt(cursor
						.getColumnIndex(Columns.FAVOURITES_COUNT));
				user.bi_followers_count = cursor.getInt(cursor
						.getColumnIndex(Columns.BI_FOLLOWERS_COUNT));
				return user;
			}
		}
	}

	/**
	 * @过的人；同一个人可以被多个本地帐号（my_uid）记录
	 */
	public static class RecentMentionTable {

		public static final String TABLE_NAME = "t_mentions";
		public static final String[] IndexColumns = new String[] { Columns.ID,
				Columns.NAME, Columns.FOLLERWS_COUNT, Columns.MY_UID,
				Columns.IMAGE_URL, Columns.RECENT_FLAG };

		public static class Columns {
			public static final String ID = "_id";
			public static final String NAME = "name";
			public static final String FOLLERWS_COUNT = "follerws_count";
			public static final String MY_UID = "my_uid";
			public static final String IMAGE_URL = "image_url";
			public static final String RECENT_FLAG = "recent_flag";
		}

		public static String getCreateSQL() {
			StringBuilder builder = new StringBuilder();
			builder.append(TABLE_NAME).append("(").append(" ")
					.append(Columns.ID).append(" INTEGER, ")
					.append(Columns.NAME).append(" TEXT, ")
					.append(Columns.FOLLERWS_COUNT).append(" INTEGER, ")
					.append(Columns.MY_UID).append(" INTEGER, ")
					.append(Columns.IMAGE_URL).append(" TEXT, ")
					.append(Columns.RECENT_FLAG).append(" INTEGER, ")
					.append("PRIMARY KEY (").append(Columns.ID).append(", ")
					.append(Columns.MY_UID).append(")").append(");");
			return "CREATE TABLE IF NOT EXISTS " + builder.toString();
		}

		public static class MentionUserRowMapper implements SQLiteTemplate.RowMapper<User> {

			@Override
			public User mapRow(Cursor cursor, int rowNum) {
				User user = new User();
				user.id = cursor.getLong(cursor.getColumnIndex(Columns.ID));
				user.screen_name = cursor.getString(cursor.getColumnIndex(Columns.NAME));
				user.followers_count = cursor.getInt(cursor
						.getColumnIndex(Columns.FOLLERWS_COUNT));
				user.profile_image_url = cursor.getString(cursor
						.getColumnIndex(Columns.IMAGE_URL));
				user.recent_flag = cursor.getInt(cursor.getColumnIndex(Columns.RECENT_FLAG));
				return user;
			}
		}
	}
}
