/*
 * Runs one detail-page data load on a background AsyncTask and hands the outcome to the
 * InfoPageFragment. executeMethod reads an integer request code from the "type" entry of the
 * caller's map and removes it. The remaining entries go as request parameters to MessagesModule or
 * FavoritesModule calls. doInBackground may rewrite the type field, either to a network-load code
 * or to 40 when there is no connection. It records the final type and a list load mode in the
 * shared paramsHashMap, which onPreExecute clears and onPostExecute passes to the fragment's
 * refresh. The map carries only the type, the load mode and, for case 104, a flag.
 */
package com.vellefen.sinaweibo.manager.control;

import android.app.Activity;
import android.os.AsyncTask;

import com.vellefen.sinaweibo.domain.Comments;
import com.vellefen.sinaweibo.domain.Statuses;
import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.fragment.InfoPageFragment;
import com.vellefen.sinaweibo.interfaces.IManageControl;
import com.vellefen.sinaweibo.module.FavoritesModule;
import com.vellefen.sinaweibo.module.MessagesModule;
import com.vellefen.sinaweibo.utils.Utils;

import java.util.HashMap;

/**
 * 异步获取详情页数据
 * 
 */
public class WeiboInfoControl implements IManageControl {

	/**
	 * Set in the constructor by casting, so any BaseFragment that is not an InfoPageFragment makes
	 * the constructor throw ClassCastException.
	 */
	private InfoPageFragment mFragment;
	/**
	 * Result handed to the fragment: "customeListView_loadType" is 1 in the load and refresh
	 * cases, 2 in the load-more cases, 104 for case 104 and 12 for cases 105 and 106, plus "type"
	 * and, in case 104, "flag".
	 */
	private HashMap<String, Integer> paramsHashMap;
	/**
	 * Caller's map, reused as the request parameters for module calls after its "type" entry is
	 * removed.
	 */
	private HashMap<String, String> paramsMap;
	private Activity baseActivity;
	/**
	 * Request code chosen by the caller; doInBackground may overwrite it before storing it in the
	 * result.
	 */
	private int type;

	public WeiboInfoControl(BaseFragment baseFragment) {
		mFragment = (InfoPageFragment) baseFragment;
		baseActivity = baseFragment.getActivity();
	}

	@Override
	public void executeMethod(Object... args) {

		// args[0] must be a HashMap<String, String> holding "type" as an integer string. A missing
		// or non-numeric value makes Integer.valueOf throw.
		paramsMap = (HashMap<String, String>) args[0];
		type = Integer.valueOf(paramsMap.get("type"));
		// Removing the entry keeps it out of the parameters forwarded with paramsMap.
		paramsMap.remove("type");

		paramsHashMap = new HashMap<String, Integer>();

		AsyncClass asyncClass = new AsyncClass();
		// Started without arguments; doInBackground reads the fields instead of its varargs.
		asyncClass.execute();
	}

	class AsyncClass extends
			AsyncTask<String, String, HashMap<String, Integer>> {

		@Override
		protected void onPostExecute(HashMap<String, Integer> result) {
			super.onPostExecute(result);
			// 通知Fragment刷新界面
			refresh(paramsHashMap);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so each task starts from an empty
			// result map.
			paramsHashMap.clear();
		}

		@Override
		protected HashMap<String, Integer> doInBackground(String... params) {

			switch (type) {
			case 12: // 加载@me数据，没有网络读取本地数据

				paramsHashMap.put("customeListView_loadType", 1);
				// For example, with no local @me data and a connection, type becomes 1018 and a
				// network load runs. With local data it stays 12. With neither it becomes 40.
				Statuses statuses = MessagesModule.getInstance(baseActivity)
						.fillAtMeStatusDataFromLocal();
				if (statuses == null) {
					// 如果本地数据为null则联网获取数据
					if (statuses == null && Utils.hasInternet(baseActivity)) {
						type = 1018;
						MessagesModule.getInstance(baseActivity)
								.fillAtMeStatusDataFromNet(paramsMap);
					} else if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				break;
			case 6: // 加载评论数据，没有网络读取本地数据

				paramsHashMap.put("customeListView_loadType", 1);
				Comments comments = MessagesModule.getInstance(baseActivity)
						.fillCommentDataFromLocal();
				if (comments == null) {
					// 如果本地数据为null则联网获取数据
					if (comments == null && Utils.hasInternet(baseActivity)) {
						type = 1019;
						MessagesModule.getInstance(baseActivity)
								.fillCommentDataFromNet(paramsMap);
					} else if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				// Called whatever the branch above did, including when type was set to 40.
				MessagesModule.getInstance(baseActivity).getCommentList();
				break;
			case 1019: // 从网络加载评论数据

				paramsHashMap.put("customeListView_loadType", 1);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.fillCommentDataFromNet(paramsMap);
				} else if (!Utils.hasInternet(baseActivity)) {
					type = 40;
				}
				MessagesModule.getInstance(baseActivity).getCommentList();
				break;
			case 36: // 刷新评论数据

				paramsHashMap.put("customeListView_loadType", 1);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity).refreshComment(
							paramsMap);
					MessagesModule.getInstance(baseActivity).getCommentList();
				} else {
					type = 40;
				}
				break;
			case 34: // 刷新@me数据

				paramsHashMap.put("customeListView_loadType", 1);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.refreshStatusAtMe(paramsMap);
				} else {
					type = 40;
				}
				break;
			case 41: // 从网络加载@me数据
				
				paramsHashMap.put("customeListView_loadType", 1);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.fillAtMeStatusDataFromNet(paramsMap);
				} else {
					if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				// As in case 6, the list getter runs after both the online and offline branches.
				MessagesModule.getInstance(baseActivity).getAtMeStatusList();
				break;
			case 1018: // 从网络加载@me数据

				paramsHashMap.put("customeListView_loadType", 1);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.fillAtMeStatusDataFromNet(paramsMap);
				} else {
					if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				break;
			case 35: // 加载更多@me的数据

				paramsHashMap.put("customeListView_loadType", 2);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.loadMoreStatusAtMe(paramsMap);
				} else {
					type = 40;
				}
				break;
			case 39: // 加载更多评论数据

				paramsHashMap.put("customeListView_loadType", 2);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity).loadMoreComment(
							paramsMap);
					MessagesModule.getInstance(baseActivity).getCommentList();
				} else {
					type = 40;
				}
				break;
			case 7:

				paramsHashMap.put("customeListView_loadType", 1);
				// 加载本地私信数据，没有则继续联网加载
				MessagesModule.getInstance(baseActivity)
						.fillDirecMessageDataFromLocal();
				// With local users present, the method returns at once with type 7. Otherwise type
				// becomes 1020 and, with no break, execution falls into the shared 37/1020 network
				// branch below.
				if (MessagesModule.getInstance(baseActivity).users == null) {
					type = 1020;
				} else {
					paramsHashMap.put("type", type);
					return paramsHashMap;
				}
			// Case 7 reaches here by fall-through after setting type to 1020.
			case 37:
			case 1020:

				paramsHashMap.put("customeListView_loadType", 1);
				// 从网络加载私信数据
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.fillOrRefreshDirectMessagesOfUsers();
				} else {
					if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				break;
			case 38:

				paramsHashMap.put("customeListView_loadType", 2);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.loadMoreDirectMessage();
				} else {
					type = 40;
				}

				break;
			case 455: // 刷新@comment界面

				paramsHashMap.put("customeListView_loadType", 1);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity).refreshAtMeComment(
							paramsMap);
				} else {
					if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				break;
			case 456: // 加载更多@comment

				paramsHashMap.put("customeListView_loadType", 2);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.loadMoreAtMeComment(paramsMap);
				} else {
					if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				break;
			case 491: // 刷新byme comment界面

				paramsHashMap.put("customeListView_loadType", 1);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.refreshByMeComment();
				} else {
					if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				break;
			case 492: // 加载更多byme comment

				paramsHashMap.put("customeListView_loadType", 2);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.loadMoreByMeComment();
				} else {
					if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				break;
			case 45:

				paramsHashMap.put("customeListView_loadType", 1);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity).fillAtMeComments(
							paramsMap);
				} else {
					if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				break;
			case 49: // 加载byme comment

				paramsHashMap.put("customeListView_loadType", 1);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.fillByMeComments();
				} else {
					if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				break;
			case 46:

				paramsHashMap.put("customeListView_loadType", 1);
				if (Utils.hasInternet(baseActivity)) {
					MessagesModule.getInstance(baseActivity)
							.fillCommentDataFromNet(paramsMap);
				} else {
					if (!Utils.hasInternet(baseActivity)) {
						type = 40;
					}
				}
				MessagesModule.getInstance(baseActivity).getCommentList();
				break;
			case 104: // 收藏该微博

				// The load mode is set to 104 here rather than 1 or 2, so the fragment can tell
				// this result apart from list loads.
				paramsHashMap.put("customeListView_loadType", 104);
				if (Utils.hasInternet(baseActivity)) {
					// Read only when online. A missing or non-numeric "id" makes Long.valueOf
					// throw inside the background task.
					long id = Long.valueOf(paramsMap.get("id"));
					boolean flag = FavoritesModule.getInstance(baseActivity)
							.createFavoriteById(id);
					// The boolean from createFavoriteById is stored as 1 or 0 because the result
					// map holds only Integer values.
					if (flag) {

						paramsHashMap.put("flag", 1);
					} else {
						paramsHashMap.put("flag", 0);
					}
				} else {
					type = 40;
				}
				break;
			// Cases 105 and 106 call no module. They only set load mode 12 and echo the type back.
			case 105:
				paramsHashMap.put("customeListView_loadType", 12);
				break;
			case 106:
				paramsHashMap.put("customeListView_loadType", 12);
				break;
			default:
				break;
			}
			// Written after the switch so it carries any rewrite made in a case, such as 1018,
			// 1019 or 40.
			paramsHashMap.put("type", type);
			return paramsHashMap;
		}
	}

	@Override
	public void refresh(Object... params) {
		// The map arrives as the single element of params and is passed unchanged to the fragment.
		mFragment.refresh(params);
	}
}
