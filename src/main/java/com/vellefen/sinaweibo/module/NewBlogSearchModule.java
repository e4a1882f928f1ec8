package com.vellefen.sinaweibo.module;

import android.content.Context;

import com.vellefen.sinaweibo.domain.Users;

import java.util.HashMap;

/**
 * One place for the compose screen's friend and location searches. It holds a SearchFriendModule
 * and a LocationModule and passes each call on; their results stay in those modules' fields.
 */
public class NewBlogSearchModule {

	private static NewBlogSearchModule mNewBlogSearchModule;
	private SearchFriendModule mSearchFriendModule;
	private LocationModule mLocationModule;

	private NewBlogSearchModule(Context context) {
		mSearchFriendModule = new SearchFriendModule(context);
		mLocationModule = new LocationModule(context);
	}

	/**
	 * Keeps the first Context passed; later ones are ignored.
	 */
	public static NewBlogSearchModule getInstance(Context context) {
		if (mNewBlogSearchModule == null) {
			mNewBlogSearchModule = new NewBlogSearchModule(context);
		}
		return mNewBlogSearchModule;
	}

	public Users searchMention(String q) {
		return mSearchFriendModule.searchMention(q);
	}

	public void readRecentLocationList() {
		mSearchFriendModule.readRecentLocationList();
	}

	public void refreshFriend() {
		mSearchFriendModule.fetchFriends();
	}

	public void loadMoreFriend() {
		mSearchFriendModule.loadMoreFriend();
	}

	/**
	 * Friend search goes through the @-suggestion search, which returns a single page, so
	 * searchMoreFriend asks the same again.
	 */
	public void searchFriend(String q) {
		mSearchFriendModule.searchMention(q);
	}

	public void searchMoreFriend(String q) {
		mSearchFriendModule.searchMention(q);
	}

	public void firstGetLocation(HashMap<String, String> paraMap) {
		mLocationModule.firstGetLocation(paraMap);
	}

	/**
	 * Drops the held list so firstGetLocation fetches again.
	 */
	public void refreshLocation(HashMap<String, String> paraMap) {
		mLocationModule.cleanModule();
		mLocationModule.firstGetLocation(paraMap);
	}

	public void getMoreLocation(HashMap<String, String> paraMap) {
		mLocationModule.getMoreLocation(paraMap);
	}

	public void searchAddress(HashMap<String, String> paraMap) {
		mLocationModule.searchLocation(paraMap);
	}
}
