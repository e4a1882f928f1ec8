/*
 * Plays alice's side of the friendship actions on another user's page. It follows dave into two
 * groups, refuses an empty remark, sets a remark and unfollows him. It then blacklists bob and
 * checks each step against the server's friends, group and followers lists.
 */
package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Run from the start as alice: follow, groups, remark, unfollow, blacklist. */
@RunWith(RobolectricTestRunner.class)
public class FollowJobTest extends PeopleTestBase {

	/** Follow dave into two groups, give him a remark (not an empty one), unfollow him; blacklist bob. */
	@Test
	public void followRemarkUnfollowAndBlacklist() throws Exception {
		app.click(R.id.tab_material_layout);
		app.waitForText("Statuses: 2");
		app.click(R.id.followers_layout);
		Activity followers = app.follow();
		app.waitForText("dave");
		app.tap("dave");
		app.follow();
		app.waitForText("山顶的日落");

		// Following opens a group choice; the wait is for the dialog's list, not just the dialog.
		app.click(R.id.follow_unfollow);
		app.waitFor(() -> app.dialog().isShowing() && app.dialog().getListView() != null);
		// Items 0 and 1 pick the groups that the checks below find as lists 8001 and 8002.
		app.chooseItem(0);
		app.chooseItem(1);
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		app.waitForToast(R.string.add_ok);
		assertTrue(screen().contains(app.current.getString(R.string.unfollow)));
		assertTrue(get(ALICE, "/2/friendships/friends.json?uid=1001").contains("\"screen_name\":\"dave\""));
		assertTrue(get(ALICE, "/2/friendships/groups/members.json?list_id=8001").contains("\"id\":1004"));
		assertTrue(get(ALICE, "/2/friendships/groups/members.json?list_id=8002").contains("\"id\":1004"));

		// An empty remark is not sent.
		app.click(R.id.other_more);
		app.chooseItem(2);
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		app.waitForToast(R.string.remark_duplicate);
		app.click(R.id.other_more);
		app.chooseItem(2);
		((EditText) app.dialog().findViewById(R.id.remark_editview)).setText("摄影师");
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// A saved remark appears on the page in parentheses after the name.
		app.waitForText("(摄影师)");
		assertTrue(get(ALICE, "/2/users/show.json?uid=1004").contains("\"remark\":\"摄影师\""));

		app.click(R.id.follow_unfollow);
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		app.waitForToast(R.string.unfollow_ok);
		assertTrue(screen().contains(app.current.getString(R.string.friends)));
		assertFalse(get(ALICE, "/2/friendships/friends.json?uid=1001").contains("\"screen_name\":\"dave\""));

		app.back(followers);
		app.tap("bob");
		app.follow();
		app.waitForText("马上到");
		app.click(R.id.other_more);
		// Item 3 of the more menu blacklists bob, after which he is gone from alice's friends and
		// followers while carol stays.
		app.chooseItem(3);
		app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		app.waitForToast(R.string.add_ok);
		String friends = get(ALICE, "/2/friendships/friends.json?uid=1001");
		assertTrue(friends, !friends.contains("\"screen_name\":\"bob\"") && friends.contains("\"screen_name\":\"carol\""));
		assertFalse(get(ALICE, "/2/friendships/followers.json?uid=1001").contains("\"screen_name\":\"bob\""));
	}
}
