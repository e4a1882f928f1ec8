/*
 * Runs one of several mention, friend and location lookups on NewBlogSearchModule in the
 * background, chosen by a type and flag pair read from a string map, then tells the owning
 * activity which pair finished. executeMethod parses the map into fields and starts an AsyncClass,
 * which snapshots those fields. When the work ends, onPostExecute calls refresh on the UI thread
 * with just the type and flag.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.NewBlogSearchModule;

import java.util.HashMap;

public class NewBlogSearchManageControl implements IManageControl {

	private BaseActivity baseActivity;

	private NewBlogSearchModule module;

	private int type = -1;

	private int flag = -1;
	
	private String searchKey = "";

	private String q = "";

	public NewBlogSearchManageControl(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		this.module = NewBlogSearchModule.getInstance(baseActivity);
	}

	@Override
	public void executeMethod(Object... args) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> hashMap = (HashMap<String, String>) args[0];
		// The keys read depend on type: 1 needs "flag", 2 needs "searchkey", and 3 needs both "q"
		// and "flag". A missing or non-numeric "type" or "flag" makes Integer.valueOf throw here,
		// on the caller's thread. Any field this type does not set keeps its value from an earlier
		// call.
		type = Integer.valueOf(hashMap.get("type"));
		if (type == 1) {
			flag = Integer.valueOf(hashMap.get("flag"));
		}
		if (type == 2) {
			searchKey = hashMap.get("searchkey");
		}
		if (type == 3) {
			q = hashMap.get("q");
			flag = Integer.valueOf(hashMap.get("flag"));
		}
		AsyncClass asyncClass = new AsyncClass();
		asyncClass.execute();
	}

	@Override
	public void refresh(Object... params) {
		baseActivity.refresh(params);
	}

	class AsyncClass extends AsyncTask<String, String, String> {

		// Copies taken when the task is created, so a later request cannot change this one.
		private final int type = NewBlogSearchManageControl.this.type;

		private final int flag = NewBlogSearchManageControl.this.flag;

		private final String searchKey = NewBlogSearchManageControl.this.searchKey;

		private final String q = NewBlogSearchManageControl.this.q;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			switch (type) {
			case 2:
				module.searchMention(searchKey);
				break;
			case 1:
				if (flag == 0) {
					module.readRecentLocationList();
				} else if (flag == 1) {
					module.refreshFriend();
				} else if (flag == 2) {
					module.loadMoreFriend();
				}
				break;
			case 3:
				if (flag == 0) {
					module.searchFriend(q);
				} else if (flag == 1) {
					module.searchMoreFriend(q);
				}
				break;
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only type and flag go to the activity, since doInBackground always returns null and
			// no result object travels with them.
			refresh(type, flag);
		}
	}
}
