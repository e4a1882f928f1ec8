/*
 * Wraps the Weibo user, friendship, group, account and block endpoints behind one lazily created
 * instance. Each method writes its request into the single shared params field and hands it, with
 * an endpoint URL, to a Weibo helper. A call's parameters therefore last until the next call
 * replaces them, and methods taking a map replace them only when the map is non-empty. Friend
 * group lists are read from local serialized storage first, and after a network load they are
 * cached in DataCache and written to disk. Paged friend and follower lists grow by merging each
 * new page into the caller's existing list.
 */
package com.vellefen.sinaweibo.module;

import android.content.Context;
import android.graphics.Bitmap;

import com.vellefen.sinaweibo.cache.DataCache;
import com.vellefen.sinaweibo.domain.Group;
import com.vellefen.sinaweibo.domain.Groups;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.domain.Users;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.net.Weibo;
import com.vellefen.sinaweibo.net.WeiboException;
import com.vellefen.sinaweibo.net.WeiboParameters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class UserModule {
	private static UserModule mUserModule;
	private Context mContext;
	/**
	 * Rebuilt by each request. Methods that clear it first do not depend on earlier calls; the
	 * map-taking methods do when they are given an empty map.
	 */
	private WeiboParameters params = new WeiboParameters();

	private UserModule(Context c) {
		mContext = c;
	}

	public static UserModule getInstance(Context c) {
		if (mUserModule == null) {
			mUserModule = new UserModule(c);
		}
		return mUserModule;
	}

	public Groups fillLocalGroupsData() {
		return WeiboSerializationManeger.restoreGroupsInfo(mContext);
	}

	/**
	 * The network is used only when nothing could be restored locally, and a restored copy is
	 * returned without being stored in DataCache.
	 */
	public Groups fillGroupsData(HashMap<String, String> paraMap) {
		Groups groups = fillLocalGroupsData();
		if (groups == null) {
			groups = getFriendshipsGroups(paraMap);
			if (groups != null) {
				DataCache.getInstance().groups = groups;
				WeiboSerializationManeger.writeGroupsInfo(mContext, groups);
			}
		}
		return groups;
	}

	/**
	 * Always goes to the network; on failure the cached and stored groups stay as they were and
	 * null is returned.
	 */
	public Groups refreshGroupsData(HashMap<String, String> paraMap) {
		Groups groups = getFriendshipsGroups(paraMap);
		if (groups != null) {
			DataCache.getInstance().groups = groups;
			WeiboSerializationManeger.writeGroupsInfo(mContext, groups);
		}
		return groups;
	}

	public User getUserInfoById(long uid) throws WeiboException, JSONException {
		setIdParam(uid);
		return Weibo.getUserInfo(mContext, params, "https://api.weibo.com/2/users/show.json");
	}

	public User getUserInfoByScreenName(String screen_name) throws WeiboException, JSONException {
		setScreenNameParam(screen_name);
		return Weibo.getUserInfo(mContext, params, "https://api.weibo.com/2/users/show.json");
	}

	public Users getFriendsById(long uid) {
		setIdParam(uid);
		return Weibo.getUsers(mContext, params, "https://api.weibo.com/2/friendships/friends.json");
	}

	public Users getFollowersById(long uid) {
		setIdParam(uid);
		return Weibo.getUsers(mContext, params, "https://api.weibo.com/2/friendships/followers.json");
	}

	/**
	 * Clears everything first, so the loadMore methods must call this before adding their cursor;
	 * each page asks for 24 users.
	 */
	private void setIdParam(long uid) {
		params.clear();
		params.add("uid", String.valueOf(uid));
		params.add("count", String.valueOf(24));
	}

	private void setScreenNameParam(String screen_name) {
		params.clear();
		params.add("screen_name", String.valueOf(screen_name));
		params.add("count", String.valueOf(24));
	}

	public Users loadMoreFriendsById(long uid, long cursor, List<User> oldUsers) {
		setIdParam(uid);
		// Added after setIdParam, which would otherwise wipe it.
		params.add("cursor", String.valueOf(cursor));
		Users newUsers = Weibo.getUsers(mContext, params, "https://api.weibo.com/2/friendships/friends.json");
		return mergeUsers(oldUsers, newUsers);
	}

	public Users loadMoreFollowersById(long uid, long cursor, List<User> oldUsers) {
		setIdParam(uid);
		params.add("cursor", String.valueOf(cursor));
		Users newUsers = Weibo.getUsers(mContext, params, "https://api.weibo.com/2/friendships/followers.json");
		return mergeUsers(oldUsers, newUsers);
	}

	/**
	 * Merges only when both the new page and the old list are non-empty. The old list receives the
	 * new users in place and replaces newUsers.userList; for example, 24 users held plus 24
	 * fetched returns a Users whose list is oldUsers with 48 entries. Otherwise newUsers comes
	 * back untouched, including when it is null or when the old list was empty.
	 */
	private Users mergeUsers(List<User> oldUsers, Users newUsers) {
		if (newUsers != null && newUsers.userList.size() > 0 && oldUsers != null && !oldUsers.isEmpty()) {
			oldUsers.addAll(newUsers.userList);
			newUsers.userList = oldUsers;
		}
		return newUsers;
	}

	public Groups getFriendshipsGroups(HashMap<String, String> paraMap) {
		// An empty map reuses the params of the previous request; the same holds for every
		// map-taking method below.
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getGroupList(mContext, params, "https://api.weibo.com/2/friendships/groups.json");
	}

	public Users getFriendshipsMembersByGroupId(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.getUsers(mContext, params, "https://api.weibo.com/2/friendships/groups/members.json");
	}

	public Group createFriendGroup(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.handleGroupRequest(mContext, params, "https://api.weibo.com/2/friendships/groups/create.json", true);
	}

	public Group updateFriendGroup(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.handleGroupRequest(mContext, params, "https://api.weibo.com/2/friendships/groups/update.json", true);
	}

	/**
	 * The group is identified by list_id, and success means the destroy endpoint returned a Group
	 * that could be parsed.
	 */
	public boolean deleteFriendGroup(long listId) {
		params.clear();
		params.add("list_id", String.valueOf(listId));
		Group g = Weibo.handleGroupRequest(mContext, params, "https://api.weibo.com/2/friendships/groups/destroy.json", true);
		return g != null ? true : false;
	}

	public boolean addUserToGroup(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		Group g = Weibo.handleGroupRequest(mContext, params, "https://api.weibo.com/2/friendships/groups/members/add.json", true);
		return g == null ? false : true;
	}

	public boolean deleteUserFormGroup(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		Group g = Weibo.handleGroupRequest(mContext, params, "https://api.weibo.com/2/friendships/groups/members/destroy.json", true);
		return g == null ? false : true;
	}

	/**
	 * Same request as createFriendshipsById, reduced to whether a User came back.
	 */
	public boolean createFriendships(long uid) {
		params.clear();
		params.add("uid", String.valueOf(uid));
		User u = Weibo.handleUserRequest(mContext, params, "https://api.weibo.com/2/friendships/create.json", true);
		return u != null ? true : false;
	}

	public User createFriendshipsById(long uid) {
		params.clear();
		params.add("uid", String.valueOf(uid));
		return Weibo.handleUserRequest(mContext, params, "https://api.weibo.com/2/friendships/create.json", true);

	}

	/**
	 * False covers any case where no User was parsed from the destroy response.
	 */
	public boolean deleteFriendships(long uid) {
		params.clear();
		params.add("uid", String.valueOf(uid));
		User u = Weibo.handleUserRequest(mContext, params, "https://api.weibo.com/2/friendships/destroy.json", true);
		return u != null ? true : false;
	}

	/**
	 * True only when the endpoint returned an account User that could be parsed.
	 */
	public boolean updateBasicAccountInfo(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		User account = Weibo.handleAccountRequest(mContext, params, "https://api.weibo.com/2/account/profile/basic_update.json", true);
		return account == null ? false : true;
	}

	public User updateFriendRemark(HashMap<String, String> paraMap) {
		if (!paraMap.isEmpty()) {
			handleParams(paraMap);
		}
		return Weibo.handleUserRequest(mContext, params, "https://api.weibo.com/2/friendships/remark/update.json",true);

	}

	public User uploadUserAvatar(Bitmap binaryFile) {
		// Sends the shared params unchanged alongside the bitmap.
		return Weibo.handleUserRequest(mContext, params, "https://api.weibo.com/2/account/avatar/upload.json", binaryFile);
	}

	/**
	 * Clears params first, so only uid goes to the block request.
	 */
	public User addUserToBlacklist(long uid) {
		params.clear();
		params.add("uid", String.valueOf(uid));
		return Weibo.handleUserRequest(mContext, params, "https://api.weibo.com/2/blocks/create.json", true);
	}

	/**
	 * Clears first, so keys from an earlier request are not carried into this one.
	 */
	private void handleParams(Map<String, String> paraMap) {
		params.clear();
		Iterator<String> keys = paraMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			params.add(key, paraMap.get(key));
		}
	}
}
