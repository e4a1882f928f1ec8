/*
 * Loads channel and ad info for the channel activity on a background task, then reports a result
 * code to the activity's refresh on the UI thread. When type is 0, it calls getChannelAndADInfo
 * and reports "1"; any other type calls getChannelAndADInfoNetwork and reports "-1".
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseTabActivity;
import com.vellefen.sinaweibo.activity.WeiboChannelActivity;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.ChannelsModule;

public class ChannelManageControl implements IManageControl {
	private BaseTabActivity baseActivity;

	private int type = -1;

	public ChannelManageControl(BaseTabActivity baseActivity, int type) {
		this.baseActivity = baseActivity;
		this.type=type;
	}

	private String getChannel() {
		// The activity passed in must be a WeiboChannelActivity, or this cast throws.
		ChannelsModule channelsModule = ((WeiboChannelActivity) baseActivity)
				.channelsModule;
		int result;
		if(type==0){
			channelsModule.getChannelAndADInfo();
			result=1;
		}else{
			channelsModule.getChannelAndADInfoNetwork();
			result=-1;
		}
		return String.valueOf(result);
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

	class AsyncClass extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			refresh(result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			return getChannel();
		}
	}

}
