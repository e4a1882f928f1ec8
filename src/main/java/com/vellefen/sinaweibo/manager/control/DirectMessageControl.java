/*
 * Runs one direct message operation in the background for a BaseActivity. executeMethod parses the
 * numeric "type" from the map and removes it so the rest become request parameters, then starts
 * the task with no arguments. doInBackground reads type and paramsMap from the fields. Type 1013
 * returns the send result directly. Every other type reads the current conversation from
 * MessagesModule, sorts it with DirectMessageComparator, and returns it. onPostExecute passes type
 * and result to the activity.
 */
package com.vellefen.sinaweibo.manager.control;

import android.os.AsyncTask;

import com.vellefen.sinaweibo.activity.BaseActivity;
import com.vellefen.sinaweibo.domain.DirectMessage;
import com.vellefen.sinaweibo.domain.DirectMessages;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.manager.DirectMessageComparator;
import com.vellefen.sinaweibo.module.MessagesModule;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DirectMessageControl implements IManageControl {

	private BaseActivity baseActivity;

	private int type;

	private HashMap<String, String> paramsMap;

	public DirectMessageControl(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void executeMethod(Object... args) {
		paramsMap = (HashMap<String, String>) args[0];

		// A missing or non-numeric "type" throws NumberFormatException before any task starts.
		type = Integer.valueOf(paramsMap.get("type"));
		paramsMap.remove("type"); // 'type'这个参数不能传到到请求参数里，所以需要 remove 掉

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
			Object obj = null;
			MessagesModule messagesModule = MessagesModule
					.getInstance(baseActivity);

			// Any other type skips the module calls but still reads the conversation below.
			switch (type) {
			case 1: // 刷新单个用户的私信信息
				messagesModule.refreshDirectMessageByOtherUserId(paramsMap);
				break;
			case 2: // 加载更多单个用户信息
				messagesModule.loadMoreDirectMessageByOtherUserId(paramsMap);
				break;
			case 3:
				// Case 3 needs a numeric "uid", or Long.valueOf throws.
				messagesModule.fill(Long.valueOf(paramsMap.get("uid")));
				break;
			case 100: // 删除单条消息
				messagesModule.destroyDirectMessage(paramsMap);
				break;
			case 101: // 批量删除消息
				messagesModule.destroyBatchDirectMessage(paramsMap);
				break;
			case 1013: // 发布一条新微博私信
				// Returning early means the send result, not the conversation list, reaches
				// onPostExecute.
				obj = messagesModule.sendNewDirectMessage(paramsMap);
				return obj;
			}

			obj = messagesModule.getOtherUserdirectMessages();

			if (obj != null) {
				DirectMessages getdirectMessages = (DirectMessages) obj;
				// Lists of zero or one message are left as they are.
				if (getdirectMessages.getDirectMessageList().size() > 1) {
					sortArrayListMessage(getdirectMessages);
				}
			}

			return obj;

		}

		private void sortArrayListMessage(DirectMessages directMessage) {

			List<DirectMessage> getdirectMessageList = directMessage
					.getDirectMessageList();

			// Sorts in place, so the returned DirectMessages carries the sorted order.
			sortDirectMessage(getdirectMessageList);
		}

		private void sortDirectMessage(List<DirectMessage> clientMessagesList) {
			// 创建一个比较器对象
			Comparator<DirectMessage> ascComparator = new DirectMessageComparator();
			// 调用工具类的sort方法
			Collections.sort(clientMessagesList, ascComparator);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The activity receives type followed by result, for example refresh(1013,
			// sendResult).
			refresh(type, result);
		}
	}

}
