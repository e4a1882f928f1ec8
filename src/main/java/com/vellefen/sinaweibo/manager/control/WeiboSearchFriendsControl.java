/*
 * Loads the signed-in user's friends for mention picking, pages further through them, or searches
 * mentionable users, chosen by a "task_type" code in a string map. executeMethod moves the code
 * and any paging state from the map into fields and starts an AsyncClass. doInBackground calls
 * UserModule or NewBlogSearchModule and stores friend pages through SQLiteProviderCommon, keyed by
 * the user id from DataCache. onPostExecute hands the code and the Users result, which may be
 * null, to the activity.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.NewBlogSearchModule;
import com.vellefen.sinaweibo.module.UserModule;

import java.util.HashMap;
import java.util.List;

public class WeiboSearchFriendsControl implements IManageControl {

	private BaseActivity baseActivity;

	private HashMap<String, String> paramsMap;

	private int type;
	private List<User> listUser;
	private int cursor;

	public WeiboSearchFriendsControl(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		this.paramsMap = new HashMap<String, String>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void executeMethod(Object... args) {
		paramsMap = (HashMap<String, String>) args[0];
		// A missing or non-numeric "task_type" throws here.
		type = Integer.valueOf(paramsMap.get("task_type"));
		switch (type) {
		// For 1007, args[1] must be the list already shown and "cursor" a numeric string. The
		// cursor key is removed so that paramsMap keeps only request values.
		case 1007:
			listUser = (List<User>) args[1];
			cursor = Integer.valueOf(paramsMap.get("cursor"));
			paramsMap.remove("cursor");
			break;
		default:
			break;
		}
		// paramsMap is the caller's own map, so removing keys changes it for the caller as well.
		paramsMap.remove("task_type");
		AsyncClass asyncClass = new AsyncClass();
		asyncClass.execute();
	}

	@Override
	public void refresh(Object... params) {
		baseActivity.refresh(params);
	}

	class AsyncClass extends AsyncTask<String, String, Object> {

		@Override
		protected Object doInBackground(String... params) {
			Users users = null;
			switch (type) {
			case 1006:
				// DataCache must already hold a user, because its id is both the request argument
				// and the storage key.
				users = UserModule.getInstance(baseActivity).getFriendsById(
						DataCache.getInstance().user.getId());
				if (users != null) {
					SQLiteProviderCommon
							.providerFactory(baseActivity)
							.addMentionUserList(
									users.getUserList(),
									String.valueOf(DataCache.getInstance().user
											.getId()));
				}
				break;
			case 1007:
				// The cursor and list captured in executeMethod are passed through, and the page
				// is stored the same way as the first page.
				users = UserModule.getInstance(baseActivity).loadMoreFriendsById(DataCache.getInstance().user.getId(),
						cursor, listUser);
				if (users != null) {
					SQLiteProviderCommon.providerFactory(baseActivity).addMentionUserList(
							users.getUserList(), String.valueOf(DataCache.getInstance().user.getId()));
				}
				break;
			case 1008:
				String q = paramsMap.get("search_content");
				users = NewBlogSearchModule.getInstance(baseActivity).searchMention(q);
				if (users != null) {
					listUser = users.getUserList();
				}
				String uid = String.valueOf(DataCache.getInstance().user.getId());
				List<User> lu = SQLiteProviderCommon.providerFactory(baseActivity).getMentionUserList(uid);//查询数据库
				// Each search hit whose id matches a stored mention user takes that user's profile
				// image URL. The nested loop costs hits times stored users.
				if (users != null && listUser != null) {
					for (User user : listUser) {
						for (User u : lu) {
							if (user.getId() == u.getId()) {
								user.setProfile_image_url(u.getProfile_image_url());
							}
						}
					}
				}
				break;
			default:
				break;
			}
			return users;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			refresh(type, result);
		}
	}
}
