package com.vellefen.sinaweibo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.activity.LogoActivity;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.dataprovider.DataProvider;
import com.vellefen.sinaweibo.domain.UnreadCount;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.net.HttpAccessUtil;
import com.vellefen.sinaweibo.net.Oauth2AccessToken;
import com.vellefen.sinaweibo.net.Oauth2AccessTokenHeader;
import com.vellefen.sinaweibo.net.Utility;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls the unread counts of the signed-in account while auto remind is on. It runs in its own
 * process: each result is stored, broadcast to the main screen with this process's pid, and new
 * items are announced by notifications, which the pages cancel when they show them.
 */
public class VellefenRemoteService extends Service {

	private static final long POLL_PERIOD = 3 * 60 * 1000;

	/** Notification ids, in the order of Constant.NOTIFICATION_SETTING. */
	public static final int NOTIFY_AT_ME = 10000001;
	public static final int NOTIFY_COMMENT = 10000002;
	public static final int NOTIFY_DM = 10000003;
	public static final int NOTIFY_FOLLOWER = 10000004;

	private Timer mTimer;
	private User mAccount;
	/** The counts last seen; a notification is posted only when a count grows. */
	private UnreadCount mLastCount = new UnreadCount();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					poll();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, POLL_PERIOD);
	}

	@Override
	public void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * This process has none of the app's state, so the account and its token are read from the
	 * database.
	 */
	private boolean checkAccount() {
		if (mAccount == null) {
			long uid = Utils.getUserId(this);
			if (uid != 0) {
				mAccount = SQLiteProviderCommon.providerFactory(this).findUserById(String.valueOf(uid));
			}
			if (mAccount != null) {
				HttpAccessUtil.getInstance().setAccessToken(
						new Oauth2AccessToken(mAccount.getAccessToken(), null, null));
				Utility.setAuthorization(new Oauth2AccessTokenHeader());
			}
		}
		return mAccount != null;
	}

	private void poll() {
		if (!Utils.getAutoRemind(this) || !Utils.hasInternet(this) || !checkAccount())
			return;
		UnreadCount count = StatusesModule.getInstance(this).getUnreadCount(mAccount.getId());
		if (count == null)
			return;
		count.processId = Process.myPid();
		WeiboSerializationManeger.writeUnreadCount(this, count);
		Intent intent = new Intent("com.vellefen.action.VELLEFEN_SERVICE");
		Bundle b = new Bundle();
		b.putSerializable("unread_count", count);
		intent.putExtras(b);
		sendBroadcast(intent);
		notifyNews(count);
		mLastCount = count;
	}

	private void notifyNews(UnreadCount count) {
		int atMe = count.getMentionStatus() + count.getMentionCmt();
		if (atMe > mLastCount.getMentionStatus() + mLastCount.getMentionCmt() && isNotifyOn(0)) {
			StringBuilder text = new StringBuilder();
			if (count.getMentionStatus() > 0)
				text.append(count.getMentionStatus()).append(getString(R.string.at_me_notify));
			if (count.getMentionCmt() > 0) {
				if (text.length() > 0)
					text.append(", ");
				text.append(count.getMentionCmt()).append(getString(R.string.at_me_comment_notify));
			}
			notify(NOTIFY_AT_ME, text.toString());
		}
		if (count.getCmt() > mLastCount.getCmt() && isNotifyOn(1)) {
			notify(NOTIFY_COMMENT, count.getCmt() + getString(R.string.comment_notify));
		}
		if (count.getDm() > mLastCount.getDm() && isNotifyOn(2)) {
			notify(NOTIFY_DM, count.getDm() + getString(R.string.dm_notify));
		}
		if (count.getFollower() > mLastCount.getFollower() && isNotifyOn(3)) {
			notify(NOTIFY_FOLLOWER, count.getFollower() + getString(R.string.follower_notify));
		}
	}

	/**
	 * The kinds the user chose in the settings; a kind never set is on.
	 */
	private boolean isNotifyOn(int kind) {
		return DataProvider.getSharedPreferences(this, Constant.NOTIFICATION_SETTING[kind], true);
	}

	/**
	 * A tap opens the app as its launcher icon does, so a running app comes to the front.
	 */
	private void notify(int id, String text) {
		Intent intent = new Intent(this, LogoActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pi = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int defaults = 0;
		if (Utils.getNotifiactionSound(this))
			defaults |= Notification.DEFAULT_SOUND;
		if (Utils.getNotifiactionVibration(this))
			defaults |= Notification.DEFAULT_VIBRATE;
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setTicker(text)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(defaults)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
