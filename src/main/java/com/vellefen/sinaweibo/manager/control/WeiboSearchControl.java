/*
 * Runs a status search, a user search or an add-favorite request in the background, then reports
 * to the activity with a code that identifies the request. The constructor fixes the request code
 * and its argument: a Long status id for 104, and a search string for every other code.
 * executeMethod starts an AsyncClass, and doInBackground fills statuses, users or isStore.
 * onPostExecute then uses the code to choose which of these to pass on.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.module.SearchModule;
import com.vellefen.sinaweibo.utils.Utils;

public class WeiboSearchControl implements IManageControl {

	private BaseActivity baseActivity;

	private int type;

	private String content;

	private long id;
	private boolean isStore;
	private SearchModule searchModule;

	public WeiboSearchControl(BaseActivity baseActivity, int type,
			Object content) {
		this.baseActivity = baseActivity;
		this.searchModule = new SearchModule(baseActivity);
		this.type = type;
		// content must be a Long when type is 104 and a String otherwise, or the cast throws
		// ClassCastException.
		if (this.type == 104) {
			this.id = (Long) content;
		} else {
			this.content = (String) content;
		}
	}

	@Override
	public void executeMethod(Object... args) {
		AsyncClass asyncClass = new AsyncClass();
		asyncClass.execute();
	}

	@Override
	public void refresh(Object... params) {
		baseActivity.refresh(params);
	}

	class AsyncClass extends AsyncTask<String, String, String> {
		private Users users;
		private Statuses statuses;

		@Override
		protected String doInBackground(String... params) {
			// Codes 1010, 1008, 1011, 1009 and 104 check connectivity first. With no network they
			// overwrite type with 40, so onPostExecute reports only that code. Codes 1012 and 1013
			// skip the check and use the module's one-argument overloads.
			switch (type) {
			case 1012:
				statuses = searchModule
						.searchStatuses(content);
				break;
			case 1013:// 刷新更多用户
				users = searchModule
						.searchUsers(content);
				break;
			case 1010:// 搜索微博
				if (Utils.hasInternet(baseActivity)) {
					statuses = searchModule
							.searchStatuses(content, false);
				} else {
					type = 40;
				}
				break;
			case 1008:// 搜索用户
				if (Utils.hasInternet(baseActivity)) {
					users = searchModule
							.searchUsers(content, false);
				} else {
					type = 40;
				}
				break;
			case 1011:// 加载更多
				if (Utils.hasInternet(baseActivity)) {
					statuses = searchModule
							.searchStatuses(content, true);
				} else {
					type = 40;
				}
				break;
			case 1009:// 加载更多
				if (Utils.hasInternet(baseActivity)) {
					users = searchModule
							.searchUsers(content, true);
				} else {
					type = 40;
				}
				break;
			case 104:
				if (Utils.hasInternet(baseActivity)) {
					boolean flag = FavoritesModule.getInstance(baseActivity)
							.createFavoriteById(id);
					if (flag == true) {
						isStore = true;
					} else {
						isStore = false;
					}
				} else {
					type = 40;
				}
				break;
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A code not listed here falls to default, and refresh is never called.
			switch (type) {
			case 1012:
			case 1010:
			case 1011:
				refresh(type, statuses);
				break;
			case 1013:
			case 1008:
			case 1009:
				refresh(type, users);
				break;
			case 40:
				refresh(type);
				break;
			case 104:
				refresh(type, isStore);
				break;
			default:
				break;
			}
		}
	}
}
