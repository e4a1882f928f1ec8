package com.vellefen.sinaweibo.utils;

import android.os.Environment;

/**
 * 全局常量
 */
public class Constant {

	/**
	 * 图片保存目录，以"/"结尾，直接与文件名拼接
	 */
	public static final String IMAGE_PATH = Environment
			.getExternalStorageDirectory() + "/vellefen/image/";

	/**
	 * 下载图片的缓存目录，文件名为url.hashCode()
	 */
	public static final String IMAGECACHE_PATH = Environment
			.getExternalStorageDirectory() + "/vellefen/imagecache/";

	/**
	 * 通知设置的键：@我、评论、私信、粉丝（与DataCache.userMsgsFlags顺序一致，只能4个）
	 */
	public static final String[] NOTIFICATION_SETTING = { "notify_mention",
			"notify_comment", "notify_dm", "notify_follower" };

	/**
	 * 列表加载方式
	 */
	public enum LoadType {
		FILL, REFRESH, LOAD_MORE, ADD, DELETE, REFRESH_USERINFO
	}

	/**
	 * 短链类型
	 */
	public enum UrlType {
		WEB, VIDEO, MUSIC, ACTIVITY, VOTE, APPSTORE, PLACE, VELLEFEN_PLUS, TAOBAO, TMALL
	}

	/**
	 * 清除未读提醒的种类
	 */
	public enum MsgTaskType {
		CLEAR_STATUS, CLEAR_INFO, CLEAR_FOLLOWER, CLEAR_APP_UPDATE
	}

	public static class WeiboInforConst {
		/**
		 * "unread_count"中未读数的键：微博、@我的微博、评论、私信、粉丝、@我的评论
		 */
		public static final String[] MESSAGE_ITEMS = { "status",
				"mention_status", "cmt", "dm", "follower", "mention_cmt" };
	}
}
