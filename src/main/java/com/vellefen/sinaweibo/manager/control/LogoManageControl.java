/*
 * Runs startup work for the logo activity on a background task. It creates the database tables,
 * then restores the signed-in user from the stored id. Next it loads index statuses, mentions,
 * comments and direct messages from local storage. Finally it passes 0 to the activity's refresh
 * if a stored account was restored, or 1 otherwise.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.LogoActivity;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.module.StatusesModule;
import com.vellefen.sinaweibo.utils.Utils;

/**
 * logo Control
 * 
 */
public class LogoManageControl implements IManageControl {
	private LogoActivity baseActivity;



	public LogoManageControl(LogoActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void executeMethod(Object... args) {
		AsyncClass asy = new AsyncClass();
		asy.execute();
	}

	@Override
	public void refresh(Object... method) {
		baseActivity.refresh(method);
	}

	class AsyncClass extends AsyncTask<String, String, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			refresh(result);
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			// Runs first because it creates the tables that the local data fills below read from.
			int type = initUserInfo();

			// 填充内容数据
			StatusesModule.getInstance(baseActivity).fillIndexDataFromLocal();
			MessagesModule.getInstance(baseActivity).fillAtMeStatusDataFromLocal();
			MessagesModule.getInstance(baseActivity).fillCommentDataFromLocal();
			MessagesModule.getInstance(baseActivity).fillDirecMessageDataFromLocal();

			return type;
		}

	}
	
	
	/**
	 * 初始化用户信息
	 * 
	 * 0 if a stored account was found, otherwise 1
	 */

	private int initUserInfo() {
		int type = 1;
		// 初始化数据库，创建表
		SQLiteProviderCommon.providerFactory(baseActivity).createAllTable();
		// 初始化用户登陆信息
		long userId = Utils.getUserId(baseActivity);
		// A stored id of 0 means no account; a nonzero id with no matching account row also leaves
		// the result at 1.
		if (userId != 0) {
			User user = SQLiteProviderCommon.providerFactory(baseActivity)
					.findUserById(String.valueOf(userId));
			if (user != null) {
				type = 0;
				DataCache.getInstance().user = user;
			}
		}
		return type;
	}
}
