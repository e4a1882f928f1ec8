/*
 * Runs a channel load off the main thread for a fragment. The type code chooses between the
 * module's network fetch (1) and its other loader (3), and the same code is returned as the
 * result, so completion handling can tell which load finished.
 */
package com.vellefen.sinaweibo.asynctask;

import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.module.ChannelsModule;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.utils.GetAsyncServiceCall;

import java.io.IOException;

import org.json.JSONException;

public class ChannelAsyncTask extends GetAsyncServiceCall<Void, Void, Integer> {

	private int type = -1;
	private ChannelsModule module;

	public ChannelAsyncTask(BaseFragment baseFragment, int type, ChannelsModule mod) {
		super(baseFragment, type);
		this.type = type;
		this.module = mod;
	}

	@Override
	protected Integer run(Void... arg0) throws IOException, WeiboException, JSONException {
		return getChannel();

	}

	/**
	 * Any type other than 1 or 3 loads nothing but is still returned unchanged.
	 */
	private int getChannel() {
		switch (type) {
		case 1:
			module.getChannelAndADInfoNetwork();
			break;
		case 3:
			module.getChannelAndADInfo();
			break;
		}
		return type;
	}
}
