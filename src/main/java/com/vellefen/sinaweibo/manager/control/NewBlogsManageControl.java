package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.StatusesModule;

import java.util.HashMap;

/**
 * Publishes a new status and reports a result code to the activity. FALSE (10000) lies outside
 * every success code (0–3, 10).
 */
public class NewBlogsManageControl implements IManageControl {

	private BaseActivity baseActivity;

	private HashMap<String, String> mNewBlogsMap;


	private static final int FALSE = 10000;

	private static final int NEW_BLOG = 0;

	private static final int COMMENT = 1;

	private static final int REPOST = 2;

	private static final int REPLY_COMMENT = 3;

	private static final int DRAFT = 10;

	public NewBlogsManageControl(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		this.mNewBlogsMap = new HashMap<String, String>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void executeMethod(Object... args) {
		mNewBlogsMap = (HashMap<String, String>) args[0];
		// The task gets its own copy of the map, "type" included. "type" is removed from the
		// caller's map, and from the copy in publishNewBolg, so that only publish parameters
		// reach publishStatus.
		HashMap<String, String> taskMap = new HashMap<String, String>(mNewBlogsMap);
		mNewBlogsMap.remove("type");
		AsyncClass asyncClass = new AsyncClass();
		asyncClass.execute(taskMap);
	}

	@Override
	public void refresh(Object... params) {
		baseActivity.refresh(params[0]);
	}

	class AsyncClass extends AsyncTask<HashMap<String, String>, String, Integer> {

		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			return publishNewBolg(params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			refresh(result);
		}
	}

	private Integer publishNewBolg(HashMap<String, String> map) {
		StatusesModule statusesModule = StatusesModule.getInstance(baseActivity);
		// Only NEW_BLOG sends a request. The other known types return their own code, and unknown
		// types return FALSE. A missing "type" becomes the string "null", which makes
		// Integer.valueOf throw on the worker thread.
		String taskType = String.valueOf(map.remove("type"));
		switch (Integer.valueOf(taskType)) {
		case NEW_BLOG:
			boolean flag = statusesModule.publishStatus(map);
			if (flag == true) {
				return NEW_BLOG;
			} else {
				return FALSE;
			}
		case COMMENT:
			return COMMENT;
		case REPOST:
			return REPOST;
		case REPLY_COMMENT:
			return REPLY_COMMENT;
		case DRAFT:
			return DRAFT;
		default:
			break;
		}
		return FALSE;
	}
}
