/*
 * Builds a list of User objects, and sometimes DirectMessage objects, from three response shapes:
 * a bare array of user objects, an array of at-suggestion entries carrying only "uid" and
 * "nickname", or an object whose "user_list" or "users" array goes through parseUserArray. Only
 * the last shape fills directMessages and passes the object to BasicInfo.
 */
package com.vellefen.sinaweibo.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Users extends BasicInfo {

	private static final long serialVersionUID = -7569963543820966437L;

	public List<User> userList = new ArrayList<User>();
	public List<DirectMessage> directMessages = new ArrayList<DirectMessage>();

	public Users(JSONArray userListArray) {
		if (userListArray != null) {
			JSONObject json;
			for (int i = 0; i < userListArray.length(); i++) {
				json = userListArray.optJSONObject(i);
				userList.add(new User(json));
			}
		}
	}

	public Users(JSONArray userListArray, boolean isAtSuggest) {
		if (userListArray != null) {
			JSONObject json;
			User tempUser;
			for (int i = 0; i < userListArray.length(); i++) {
				json = userListArray.optJSONObject(i);
				// Only id and screen name are set; every other User field keeps what the
				// no-argument User constructor gives it.
				tempUser =new User();
				tempUser.setId(json.optLong("uid"));
				tempUser.setScreenName(json.optString("nickname"));
				userList.add(tempUser);
			}
		}
	}

	public Users(JSONObject json) {
		super(json);
		JSONArray userListArray;
		// "user_list" wins when both keys are present; with neither, both lists stay empty.
		if (!json.isNull("user_list")) {
			userListArray = json.optJSONArray("user_list");
			parseUserArray(userListArray);
		} else if (!json.isNull("users")) {
			userListArray = json.optJSONArray("users");
			parseUserArray(userListArray);
		}
	}

	private void parseUserArray(JSONArray userListArray) {
		if (userListArray != null) {
			JSONObject object;
			for (int i = 0; i < userListArray.length(); i++) {
				object = userListArray.optJSONObject(i);
				// An entry either wraps its user under "user", possibly beside a "direct_message",
				// or is itself the user object. Messages are added only when present, so
				// directMessages can be shorter than userList and their indexes need not line up.
				if (!object.isNull("user")) {
					userList.add(new User(object.optJSONObject("user")));
				} else
					userList.add(new User(object));
				if (!object.isNull("direct_message")) {
					directMessages.add(new DirectMessage(object.optJSONObject("direct_message")));
				}
			}
		}
	}

	public boolean isUserListNotEmpty() {
		return !userList.isEmpty();
	}

	public boolean isDMListNotEmpty() {
		return !directMessages.isEmpty();
	}

	public List<User> getUserList() {
		return userList;
	}

	public List<DirectMessage> getDirectMessages() {
		return directMessages;
	}

}
