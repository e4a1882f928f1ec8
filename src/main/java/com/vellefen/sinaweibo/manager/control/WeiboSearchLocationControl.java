/*
 * Runs one of four location requests on NewBlogSearchModule in the background, chosen by the
 * "type" entry of a string map, and passes the rest of the map as request parameters.
 * onPostExecute gives the activity only the resulting code: the type that was asked for, or 4 when
 * there is no network.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.NewBlogSearchModule;
import com.vellefen.sinaweibo.utils.Utils;

import java.util.HashMap;

public class WeiboSearchLocationControl implements IManageControl {

	private BaseActivity baseActivity;

	private NewBlogSearchModule module;

	private int type = -1;
	
	private HashMap<String, String> map;

	public WeiboSearchLocationControl(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		this.module = NewBlogSearchModule
				.getInstance(baseActivity);
		this.map = new HashMap<String, String>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void executeMethod(Object... args) {
		map = (HashMap<String, String>) args[0];
		type = Integer.valueOf(map.get("type"));
		// The type is removed from the caller's own map, which is then handed to the task, so the
		// module calls never see it.
		map.remove("type");
		AsyncClass asyncClass = new AsyncClass();
		asyncClass.execute(map);
	}

	@Override
	public void refresh(Object... params) {
		baseActivity.refresh(params);
	}

	class AsyncClass extends AsyncTask<HashMap<String, String>, String, Integer> {

		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			if (Utils.hasInternet(baseActivity)) {
				switch (type) {
				case 0:
					module.firstGetLocation(params[0]);
					break;
				case 1:
					module.refreshLocation(params[0]);
					break;
				case 2:
					module.getMoreLocation(params[0]);
					break;
				case 3:
					module.searchAddress(params[0]);
					break;
				// An unknown type runs nothing but is still reported back through onPostExecute.
				default:
					break;
				}
			} else {
				// no network connection
				type = 4;
			}
			return type;
		}

		@Override
		protected void onPostExecute(Integer result) {
			refresh(result);
		}
	}
}
