/*
 * Loads the users who can be @-mentioned in a direct message, driven by the "task_type" entry of
 * the parameter map: 1006 fetches the current user's friends, 1007 loads more friends from a
 * cursor, and 1008 searches by "search_content". Friend results are saved to the local
 * mention-user table under the user's ID, and search results take their avatar URLs from that
 * table. When the task finishes, the activity's refresh receives the type code and the Users
 * result.
 */
package com.vellefen.sinaweibo.asynctask;

import android.app.Activity;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.module.SearchFriendModule;
import com.vellefen.sinaweibo.module.UserModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 私信@用户的AsyncTask
 * 
 */
public class DMUserSearchAsyncTask extends
		GetAsyncServiceCall<HashMap<String, String>, Void, Users> {

	/**
	 * Cast from the Activity given to the constructor, so that Activity must be a BaseActivity or
	 * construction throws ClassCastException.
	 */
	private BaseActivity baseActivity;

	private HashMap<String, String> paramsMap;
	private int cursor;
	/**
	 * Passed to loadMoreFriendsById for paging; a search replaces it with the search result list.
	 */
	private List<User> listUser;

	/**
	 * 参数分别是Activity，自定义ListVIew，操作代码，UserList
	 * 
	 * @param baseActivity
	 * 
	 * @param customListView
	 * @param operateCode
	 * @param userList
	 */
	public DMUserSearchAsyncTask(Activity baseActivity,
			CustomListView customListView, int operateCode, List<User> userList) {
		super(baseActivity, customListView, operateCode);
		this.baseActivity = (BaseActivity) baseActivity;
		this.listUser = userList;
	}

	/**
	 * Set in run on the worker thread and read in onPostRun, which tells the activity which
	 * operation produced the result.
	 */
	private int type;

	@Override
	protected Users run(HashMap<String, String>... params)
			throws IOException, WeiboException, JSONException {
		paramsMap = params[0];

		Users users = null;

		// "task_type" must be present and numeric, or Integer.valueOf throws
		// NumberFormatException, including when the entry is null.
		type = Integer.valueOf(paramsMap.get("task_type"));
		switch (type) {
		case 1006:
			break;
		case 1007:
			// Only the load-more case reads a cursor, and it takes the value out of the map once
			// it has been read.
			cursor = Integer.valueOf(paramsMap.get("cursor"));
			paramsMap.remove("cursor");
			break;
		case 1008:
			break;
		default:
			break;
		}
		paramsMap.remove("task_type");// 从hashmap 中移除操作码的参数
		
		// This ID drives the friend queries and also keys the rows written to and read from the
		// mention table.
		long uid = Utils.getUserId(baseActivity);
		
		switch (type) {
		case 1006:
			users = UserModule.getInstance(baseActivity).getFriendsById(uid);
			if (users != null) {
				SQLiteProviderCommon.providerFactory(baseActivity).addMentionUserList(users.getUserList(), String.valueOf(uid));
			}
			break;
		case 1007:
			users = UserModule.getInstance(baseActivity).loadMoreFriendsById(uid, cursor,listUser);
			if (users != null) {
				SQLiteProviderCommon.providerFactory(baseActivity).addMentionUserList(users.getUserList(), String.valueOf(uid));
			}
			break;
		case 1008:
			String key = paramsMap.get("search_content");
			SearchFriendModule sfm = new SearchFriendModule(baseActivity);
			users = sfm.searchMention(key);
			if (users != null) {
				listUser = users.getUserList();
				List<User> lu = SQLiteProviderCommon.providerFactory(baseActivity).getMentionUserList(String.valueOf(uid));
				if (listUser != null) {
					// 用本地缓存的头像地址替换搜索结果中的头像
					for (User user : listUser) {
						// Matches by ID, comparing every search result with every cached user; 20
						// results against 200 cached users makes 4000 comparisons.
						for (User u : lu) {
							if (user.getId() == u.getId()) {
								user.setProfile_image_url(u.getProfile_image_url());
							}
						}
					}
				}
			}
		}
		return users;
	}

	@Override
	protected void onPostRun(Users result) {
		super.onPostRun(result);
		// Runs after the base handling and receives the type code with the Users result, which may
		// be null.
		baseActivity.refresh(type, result);
	}
}
