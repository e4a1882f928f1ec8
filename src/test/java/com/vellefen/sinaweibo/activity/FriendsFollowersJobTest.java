/*
 * Walks alice's profile lists: friends, followers and favourites, and then carol's followers. Dave
 * refollows alice first, so the follower news count starts at 1. The test checks that opening the
 * followers page brings that count back to 0 on the server. A second test saves and restores the
 * followers page to check that a rebuilt page holds one list only.
 */
package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.DAVE;
import static com.vellefen.sinaweibo.AppDriver.get;
import static com.vellefen.sinaweibo.AppDriver.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.ViewGroup;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Run from the start as alice: friends, followers and favourites lists. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFollowersJobTest extends PeopleTestBase {

	/** My friends, followers (their news count is reset) and favourites, and carol's followers. */
	@Test
	public void friendsAndFollowers() throws Exception {
		// dave follows alice anew, which counts as news for her.
		post(DAVE, "/2/friendships/destroy.json", "uid=1001");
		// Unfollowing and following again makes dave a new follower, giving alice one unread
		// follower.
		post(DAVE, "/2/friendships/create.json", "uid=1001");
		assertTrue(get(ALICE, "/2/remind/unread_count.json").contains("\"follower\":1"));
		app.click(R.id.tab_material_layout);
		app.waitForText("Statuses: 2");
		app.click(R.id.friends_layout);
		app.follow();
		app.waitForText("carol");
		assertTrue(screen().contains("bob") && !screen().contains("dave"));

		app.click(R.id.followers_page);
		app.waitForText("dave");
		assertTrue(screen().contains("carol") && screen().contains("bob"));
		// The reset happens on the server after the page loads, so the test waits for it.
		app.waitFor(() -> get(ALICE, "/2/remind/unread_count.json").contains("\"follower\":0"));

		app.click(R.id.favorites_page);
		app.waitForText("早上沿河跑了五公里");
		String favourites = screen();
		// The first and last positions are equal only if the status appears exactly once in the
		// favourites.
		assertEquals(favourites, favourites.indexOf("早上沿河跑了五公里"), favourites.lastIndexOf("早上沿河跑了五公里"));

		app.click(R.id.followers_page);
		app.waitForText("carol");
		app.tap("carol");
		app.follow();
		app.waitForText("读书笔记");
		app.click(R.id.other_followers_layout);
		app.follow();
		app.waitForText("dave");
		String followers = screen();
		assertTrue(followers, followers.contains("alice") && followers.contains("bob"));
		// Another user's followers screen has no favourites page.
		assertFalse(followers.contains(app.current.getString(R.string.favorites)));
	}

	/** The followers page rebuilt after a turn of the screen shows its one list of followers, not two. */
	@Test
	public void followersPageTurned() throws Exception {
		app.click(R.id.tab_material_layout);
		app.waitForText("Statuses: 2");
		app.click(R.id.followers_layout);
		Activity pages = app.follow();
		app.waitForText("dave");
		Bundle state = new Bundle();
		// Saves the page's state as a turn of the screen would, then builds a new activity from it
		// in place of the current one.
		new Instrumentation().callActivityOnSaveInstanceState(pages, state);
		app.current = Robolectric.buildActivity(pages.getClass(), pages.getIntent()).setup(state).get();
		app.waitForText("dave");
		// One child under page_content means the restored page did not add a second followers
		// list.
		assertEquals(1, ((ViewGroup) app.view(R.id.page_content)).getChildCount());
	}
}
