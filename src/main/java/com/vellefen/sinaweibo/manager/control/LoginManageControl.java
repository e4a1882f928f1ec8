/*
 * Checks a username and password and sets up the logged-in session. executeMethod reads the task
 * map, then a background task handles task type 1. It gets an OAuth2 token, fetches the user's
 * profile and, on success, builds the cached login user. Groups are then loaded, and the task
 * returns 102; on failure it returns 103. Any other task type is returned unchanged. The result
 * goes to the activity's refresh on the UI thread.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.net.HttpAccessUtil;
import com.vellefen.sinaweibo.net.Oauth2AccessToken;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.Utils;

import org.json.JSONException;

import java.util.HashMap;

/**
 * 登录Control
 * 
 */
public class LoginManageControl implements IManageControl {
	private BaseActivity baseActivity;
	private boolean isAutoLogin;
	private User user;
	private String accessToken;
	private long userId;
	/**
	 * Holds the requested task type on input; the background task then overwrites it with the
	 * result code.
	 */
	private int type;
	private String userName, passWord;

	public LoginManageControl(BaseActivity baseActivity, boolean isAutoLogin) {
		this.baseActivity = baseActivity;
		this.isAutoLogin = isAutoLogin;
	}

	/**
	 * loads all groups of the current user into the cache
	 */
	private void initUserGroupInfo() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Uses the stored user id, so this must run after initLocalData, which writes that id.
		paramsMap.put("uid", String.valueOf(Utils.getUserId(baseActivity)));
		paramsMap.put("mode", "all");
		DataCache.getInstance().groups = UserModule.getInstance(baseActivity)
				.fillGroupsData(paramsMap);
	}

	/**
	 * With auto-login, the user id is stored and the account is saved to the database; without it,
	 * the stored id is reset to 0 and nothing is saved. In both cases, a user holding the
	 * credentials and token, plus any fetched profile fields, becomes the cached user.
	 */
	private void initLocalData() {
		if (isAutoLogin) {
			Utils.setUserId(baseActivity, userId);
		} else {
			Utils.setUserId(baseActivity, 0);
		}

		User loginUser = new User();
		loginUser.setId(userId);
		loginUser.setEmail(userName);
		loginUser.setPassWord(passWord);
		loginUser.setAccessToken(accessToken);
		if (user != null) {
			loginUser.setBi_followers_count(user.getBi_followers_count());
			loginUser.setCreated_at(user.getCreated_at());
			loginUser.setScreen_name(user.getScreenName());
			loginUser.setStatuses_count(user.getStatuses_count());
			loginUser.setFollowers_count(user.getFollowers_count());
			loginUser.setFriends_count(user.getFriends_count());
			loginUser.setFavourites_count(user.getFavourites_count());
			loginUser.setDescription(user.getDescription());
			loginUser.setDomain(user.getDomain());
			loginUser.setUrl(user.getUrl());
			loginUser.setProfile_image_url(user.getProfile_image_url());
			loginUser.setLocation(user.getLocation());
			loginUser.setGender(user.getGender());
			loginUser.setVerified(user.isVerified());
		}
		if (isAutoLogin) {
			SQLiteProviderCommon.providerFactory(baseActivity)
					.addAccountEntity(loginUser);
		}
		DataCache.getInstance().user = loginUser;
	}

	/**
	 * 判断用户的登录名和密码是否正确
	 */
	private boolean userVerification() {
		// Returns true only when the token gives a positive user id and the profile lookup returns
		// a user; WeiboException or JSONException is logged and gives false.
		boolean result = false;
		try {
			Oauth2AccessToken accessTokenObject = HttpAccessUtil
					.getInstance().getOauth2AccessToken(baseActivity, userName,
							passWord);
			accessToken = accessTokenObject.getToken();
			userId = accessTokenObject.getUserId();
			user = UserModule.getInstance(baseActivity).getUserInfoById(userId);
			if (userId > 0 && user != null) {
				result = true;
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void executeMethod(Object... args) {
		// args[0] must be a HashMap whose "task_type" parses as an int; otherwise a cast or
		// NumberFormatException is thrown.
		HashMap<String, String> taskParamsMap = (HashMap<String, String>) args[0];
		type = Integer.valueOf(taskParamsMap.get("task_type"));
		userName = taskParamsMap.get("username");
		passWord = taskParamsMap.get("password");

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
			super.onPostExecute(result);
			refresh(result);
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			switch (type) {
			case 1:
				boolean isRightUser = userVerification();
				if (isRightUser) {
					// Order matters: the cached user and stored id are set before groups are
					// loaded.
					initLocalData();
					initUserGroupInfo();
					// 102 means the login succeeded and 103 means the verification failed; the
					// activity reads these codes in refresh.
					type = 102;
				} else {
					type = 103;
				}

				break;
			}
			return type;
		}
	}
}
