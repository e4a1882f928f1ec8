package com.vellefen.sinaweibo.manager.control;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.domain.WeiboQueue;
import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.module.ChannelItemModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Eager singleton front for the controls. Each call builds a new control, so flag and type from
 * one request never leak into another.
 */
public class CommenManageControl {

	private static final CommenManageControl INSTANCE = new CommenManageControl();

	private CommenManageControl() {

	}

	public static CommenManageControl getInstance() {
		return INSTANCE;

	}

	/**
	 * 频道内容
	 * @param baseActivity
	 * @param channelItemModule 
	 * @param params
	 *            参数必须含有 type 字段 type 表示 获取数据方式。
	 */
	public void channelDetailControl(BaseActivity baseActivity, ChannelItemModule channelItemModule,
			Map<String, String> params) {
		// params also needs a numeric "flag", and both keys are removed from the map the caller
		// passed.
		ChannelDetailManageControl channelDetailManageControl = new ChannelDetailManageControl(
				baseActivity, channelItemModule);
		channelDetailManageControl.executeMethod(params);
	}

	/**
	 * 话题 控制类
	 * 
	 * @param baseActivity
	 * @param paramsMap 
	 */
	public void topicsControl(BaseActivity baseActivity,
			Map<String, String> paramsMap) {
		TopicsManageControl topicsManageControl = new TopicsManageControl(
				baseActivity);
		topicsManageControl.executeMethod(paramsMap);
	}

	/**
	 * 获取微博信息 控制类
	 * 
	 * @param baseActivity
	 * @param params
	 */

	public void getWeiboInfoControl(BaseFragment baseActivity,
			HashMap<String, String> params) {
		WeiboInfoControl weiboInfoControl = new WeiboInfoControl(baseActivity);
		weiboInfoControl.executeMethod(params);
	}

	/**
	 * 私信 control 类
	 * 
	 * @param baseActivity
	 *            继承 baseActivity 的 activity
	 * @param paramsMap
	 */

	public void getWeiboDerectMessage(BaseActivity baseActivity,
			HashMap<String, String> paramsMap) {
		DirectMessageControl directMessageControl = new DirectMessageControl(
				baseActivity);
		directMessageControl.executeMethod(paramsMap);
	}

	/**
	 * 主题控制处理器
	 * 
	 * @param baseActivity
	 *            继承 baseActivity 的 activity
	 * @param paramsMap
	 */

	public void themeControl(BaseActivity baseActivity, Object...paramsMap) {
		WeiboThemeControl themeControl = new WeiboThemeControl(baseActivity);
		themeControl.executeMethod(paramsMap);
	}

	/**
	 * 处理任务队列 control 类
	 * 
	 * @param baseActivity
	 *            继承 baseActivity 的 activity
	 * @param weiboQueue
	 */

	public void weiboQueueControl(BaseActivity baseActivity, WeiboQueue weiboQueue) {
		// The queue goes in through the constructor; executeMethod receives only an empty string.
		WeiboQueueControl queueControl = new WeiboQueueControl(baseActivity, weiboQueue);
		queueControl.executeMethod("");
	}

}
