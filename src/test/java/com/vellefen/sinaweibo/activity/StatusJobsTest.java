package com.vellefen.sinaweibo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 and 11 to 15: a status with its comments and reposts, and what one does with them. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest extends StatusTestBase {

	@Test
	public void readStatusWithCommentsAndReposts() throws Exception {
		home();
		open(row("马上到 //@alice: 在咖啡馆等 @bob #咖啡#"));
		app.waitFor(() -> shows("Comments:0"));
		assertTrue(shows("@alice: 在咖啡馆等 @bob #咖啡#"));
		// the original, from the retweet's comment count
		open(app.view(R.id.detail_head_retweeted_comment));
		app.waitFor(() -> shows("好啊，十分钟到") && shows("回复@bob:我也来"));
		assertTrue(shows("Comments:2"));
		app.waitFor(() -> app.view(R.id.detail_head_image).getWidth() > 0);
		assertTrue(app.view(R.id.detail_head_location).isShown());
		app.click(R.id.detail_head_reweibo_num);
		app.waitFor(() -> shows("马上到 //@alice: 在咖啡馆等 @bob #咖啡#"));
		assertFalse(shows("好啊，十分钟到"));
		assertTrue(get("/2/comments/show.json?id=5003", ALICE).contains("\"total_number\":2"));
	}

	@Test
	public void commentOnStatus() throws Exception {
		home();
		Activity detail = open(row("读书笔记 http://t.cn/zW3bLk #读书#"));
		app.waitFor(() -> shows("@carol 是哪本书？"));
		// the quick box under the status: empty, then a comment
		app.click(R.id.frameLayout1);
		assertEquals("Please enter some text", toast());
		type(R.id.send_directmessage_text, "封面很好看");
		app.click(R.id.frameLayout1);
		waitToast("Sent");
		app.waitFor(() -> shows("封面很好看"));
		assertEquals("", field(R.id.send_directmessage_text));
		// the composer, reposting as well
		open(app.view(R.id.detail_comment_icon));
		assertTrue(shows("Also repost"));
		type(R.id.newblog_edittext, "借我看看");
		app.click(R.id.newblog_bottom_checkbox1);
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		back(detail);
		app.waitFor(() -> shows("借我看看") && shows("Comments:3"));
		String comments = get("/2/comments/show.json?id=5005", BOB);
		assertTrue(comments.contains("封面很好看") && comments.contains("借我看看"));
		assertTrue(get("/2/statuses/repost_timeline.json?id=5005", BOB).contains("\"text\":\"借我看看\""));
	}

	@Test
	public void replyToAndDeleteComments() throws Exception {
		home();
		Activity detail = open(row("在咖啡馆等 @bob #咖啡#"));
		app.waitFor(() -> shows("好啊，十分钟到"));
		open(item("好啊，十分钟到").findViewById(R.id.detail_item_comment_icon));
		assertEquals("Reply @bob:", field(R.id.newblog_edittext));
		type(R.id.newblog_edittext, "");
		app.click(R.id.newblog_ok);
		assertEquals("Please enter some text", toast());
		type(R.id.newblog_edittext, "Reply @bob:我点了拿铁");
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		back(detail);
		app.waitFor(() -> shows("Reply @bob:我点了拿铁"));
		// on my own status I may delete anyone's comment
		longPress("回复@bob:我也来");
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] {"Delete", "Reply", "Copy text"}, menu.getItems());
		menu.clickOnItem(0);
		app.waitFor(() -> !shows("回复@bob:我也来"));
		assertTrue(shows("Comments:2"));
		String comments = get("/2/comments/show.json?id=5003", BOB);
		assertTrue(comments.contains("Reply @bob:我点了拿铁") && !comments.contains("我也来"));
	}

	@Test
	public void repostStatuses() throws Exception {
		Activity main = home();
		Activity detail = open(row("新专辑今天上线，来听听 http://t.cn/zMus1c"));
		open(app.view(R.id.detail_reweibo_icon));
		type(R.id.newblog_edittext, new String(new char[141]).replace('\0', '好'));
		app.click(R.id.newblog_ok);
		assertEquals("The text is longer than 140 characters", toast());
		type(R.id.newblog_edittext, "好听！");
		app.click(R.id.newblog_bottom_checkbox1);
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		back(detail);
		app.waitFor(() -> shows("好听！"));
		assertTrue(get("/2/statuses/repost_timeline.json?id=5002", BOB).contains("\"text\":\"好听！\""));
		assertTrue(get("/2/comments/show.json?id=5002", BOB).contains("\"text\":\"好听！\""));
		// a repost of a repost, from the menu of the home timeline
		resume(main);
		longPress("马上到 //@alice: 在咖啡馆等 @bob #咖啡#");
		forget();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		follow();
		assertEquals("//@bob:马上到 //@alice: 在咖啡馆等 @bob #咖啡#", field(R.id.newblog_edittext));
		type(R.id.newblog_edittext, "同去" + field(R.id.newblog_edittext));
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		assertTrue(get("/2/statuses/repost_timeline.json?id=5003", BOB).contains("\"text\":\"同去//@bob:马上到"));
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		Activity main = home();
		open(row("读书笔记 http://t.cn/zW3bLk #读书#"));
		app.click(R.id.detail_favorite_icon);
		waitToast("Added to favourites");
		assertTrue(get("/2/favorites.json", ALICE).contains("读书笔记"));
		app.click(R.id.detail_favorite_icon);
		waitToast("Removed from favourites");
		assertFalse(get("/2/favorites.json", ALICE).contains("读书笔记"));
		// one favourited before, from the menu of the home timeline
		resume(main);
		longPress("早上沿河跑了五公里 #跑步#");
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Remove from favourites", menu.getItems()[0]);
		menu.clickOnItem(0);
		waitToast("Removed from favourites");
		assertTrue(get("/2/favorites.json", ALICE).contains("\"favorites\":[]"));
	}

	@Test
	public void deleteOwnStatuses() throws Exception {
		Activity main = home();
		Activity detail = open(row("@carol 那本书看完了吗？ #读书#"));
		app.click(R.id.detail_favorite_icon);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.idle();
		assertFalse(detail.isFinishing());
		app.click(R.id.detail_favorite_icon);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.waitFor(() -> detail.isFinishing());
		back(main);
		assertFalse(shows("@carol 那本书看完了吗？ #读书#"));
		assertFalse(get("/2/statuses/user_timeline.json?uid=1001", ALICE).contains("那本书看完了吗"));
		// from my profile page
		app.click(R.id.tab_material_layout);
		app.waitFor(() -> shows("在咖啡馆等 @bob #咖啡#"));
		longPress("在咖啡馆等 @bob #咖啡#");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("Deleted");
		app.waitFor(() -> !shows("在咖啡馆等 @bob #咖啡#"));
		assertTrue(get("/2/statuses/user_timeline.json?uid=1001", ALICE).contains("\"statuses\":[]"));
	}
}
