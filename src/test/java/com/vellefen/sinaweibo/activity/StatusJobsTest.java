/*
 * Tests a status's detail screen and what a user can do from it, in seven scenarios. Each test
 * starts from home(), opens a status row or button with open(), and acts through the detail
 * screen, the composer or a long-press menu. Each test then checks the screen through app.shows
 * and the server through get or post with alice's or bob's token. The status ids used in the
 * server checks (5002, 5003, 5005, 5007) stand for statuses the tests identify by their text.
 */
package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.BOB;
import static com.vellefen.sinaweibo.AppDriver.get;
import static com.vellefen.sinaweibo.AppDriver.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A status with its comments and reposts, and what one does with them. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest extends StatusTestBase {

	@Test
	public void readStatusWithCommentsAndReposts() throws Exception {
		home();
		open(app.row("马上到 //@alice: 在咖啡馆等 @bob #咖啡#"));
		// A repost has its own comment count, zero here, shown above the text it quotes.
		app.waitFor(() -> app.shows("Comments:0"));
		assertTrue(app.shows("@alice: 在咖啡馆等 @bob #咖啡#"));
		// each button of the bar has a word on its placeholder: more than its one colour
		for (int id : new int[] { R.id.detail_back_btn, R.id.detail_comment_icon, R.id.detail_reweibo_icon,
				R.id.detail_favorite_icon, R.id.detail_more_icon }) {
			// getCurrent takes the drawable state shown now. Scanning the middle pixel row against
			// the top-left pixel detects any second colour; if every pixel matches, word stays
			// false.
			Bitmap face = ((BitmapDrawable) ((ImageView) app.view(id)).getDrawable().getCurrent()).getBitmap();
			boolean word = false;
			for (int x = 0; x < face.getWidth(); x++) {
				word |= face.getPixel(x, face.getHeight() / 2) != face.getPixel(0, 0);
			}
			assertTrue(word);
		}
		// the original, from the retweet's comment count
		open(app.view(R.id.detail_head_retweeted_comment));
		// The original's two comments match the server's total_number of 2 for id 5003 checked at
		// the end.
		app.waitFor(() -> app.shows("好啊，十分钟到") && app.shows("回复@bob:我也来"));
		assertTrue(app.shows("Comments:2"));
		// A non-zero width means the image has been laid out before the location row is checked.
		app.waitFor(() -> app.view(R.id.detail_head_image).getWidth() > 0);
		assertTrue(app.view(R.id.detail_head_location).isShown());
		// Tapping the repost count swaps the list to reposts, so the comments leave the screen.
		app.click(R.id.detail_head_reweibo_num);
		app.waitFor(() -> app.shows("马上到 //@alice: 在咖啡馆等 @bob #咖啡#"));
		assertFalse(app.shows("好啊，十分钟到"));
		assertTrue(get(ALICE, "/2/comments/show.json?id=5003").contains("\"total_number\":2"));
	}

	@Test
	public void commentOnStatus() throws Exception {
		home();
		Activity detail = open(app.row("读书笔记 http://t.cn/zW3bLk #读书#"));
		app.waitFor(() -> app.shows("@carol 是哪本书？"));
		// the quick box under the status: empty, then a comment
		app.click(R.id.frameLayout1);
		// An empty quick box is refused with a toast and nothing is sent.
		assertEquals("Please enter some text", app.toast());
		app.type(R.id.send_directmessage_text, "封面很好看");
		app.click(R.id.frameLayout1);
		app.waitForToast("Sent");
		app.waitFor(() -> app.shows("封面很好看"));
		// After a send, the quick box is cleared.
		assertEquals("", field(R.id.send_directmessage_text));
		// the composer, reposting as well
		open(app.view(R.id.detail_comment_icon));
		assertTrue(app.shows("Also repost"));
		app.type(R.id.newblog_edittext, "借我看看");
		app.click(R.id.newblog_bottom_checkbox1);
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		app.returnTo(detail);
		// The two new comments, one from the quick box and one from the composer, bring the count
		// to 3.
		app.waitFor(() -> app.shows("借我看看") && app.shows("Comments:3"));
		String comments = get(BOB, "/2/comments/show.json?id=5005");
		assertTrue(comments.contains("封面很好看") && comments.contains("借我看看"));
		assertTrue(get(BOB, "/2/statuses/repost_timeline.json?id=5005").contains("\"text\":\"借我看看\""));
	}

	/** A comment sent from the quick box while the reposts show brings back the comments, the new one with them. */
	@Test
	public void commentFromRepostsTab() throws Exception {
		home();
		open(app.row("在咖啡馆等 @bob #咖啡#"));
		app.waitFor(() -> app.shows("好啊，十分钟到"));
		app.click(R.id.detail_head_reweibo_num);
		// Waiting until the comments are gone ensures the quick box is used while the reposts tab
		// is showing.
		app.waitFor(() -> app.shows("马上到 //@alice: 在咖啡馆等 @bob #咖啡#") && !app.shows("好啊，十分钟到"));
		app.type(R.id.send_directmessage_text, "我也想去");
		app.click(R.id.frameLayout1);
		app.waitForToast("Sent");
		app.waitFor(() -> app.shows("我也想去") && app.shows("好啊，十分钟到"));
	}

	@Test
	public void replyToAndDeleteComments() throws Exception {
		home();
		Activity detail = open(app.row("在咖啡馆等 @bob #咖啡#"));
		app.waitFor(() -> app.shows("好啊，十分钟到"));
		// The reply icon on a comment row opens the composer prefilled with "Reply: @bob:".
		open(app.item("好啊，十分钟到").findViewById(R.id.detail_item_comment_icon));
		assertEquals("Reply: @bob:", field(R.id.newblog_edittext));
		app.type(R.id.newblog_edittext, "");
		app.click(R.id.newblog_ok);
		assertEquals("Please enter some text", app.toast());
		app.type(R.id.newblog_edittext, "Reply: @bob:我点了拿铁");
		app.click(R.id.newblog_bottom_checkbox1);
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		app.returnTo(detail);
		app.waitFor(() -> app.shows("Reply: @bob:我点了拿铁"));
		// the repost keeps the reply's text
		app.waitFor(() -> get(BOB, "/2/statuses/repost_timeline.json?id=5003").contains("\"text\":\"我点了拿铁//@bob:好啊，十分钟到\""));
		// on my own status I may delete anyone's comment
		app.longPress("回复@bob:我也来");
		ShadowAlertDialog menu = shadowOf(app.dialog());
		// On the user's own status the menu starts with Delete, so item 0 deletes.
		assertArrayEquals(new CharSequence[] {"Delete", "Reply", "Copy text"}, menu.getItems());
		app.chooseItem(0);
		app.waitFor(() -> !app.shows("回复@bob:我也来"));
		// The count was 2, rose to 3 with the reply, and falls back to 2 after the delete.
		assertTrue(app.shows("Comments:2"));
		String comments = get(BOB, "/2/comments/show.json?id=5003");
		assertTrue(comments.contains("Reply: @bob:我点了拿铁") && !comments.contains("我也来"));
	}

	@Test
	public void repostStatuses() throws Exception {
		Activity main = home();
		Activity detail = open(app.row("新专辑今天上线，来听听 http://t.cn/zMus1c"));
		open(app.view(R.id.detail_reweibo_icon));
		// A string of 141 characters, one over the limit: new char[141] holds 141 NUL characters,
		// each replaced by the same character.
		app.type(R.id.newblog_edittext, new String(new char[141]).replace('\0', '好'));
		app.click(R.id.newblog_ok);
		assertEquals("The text is longer than 140 characters", app.toast());
		app.type(R.id.newblog_edittext, "好听！");
		app.click(R.id.newblog_bottom_checkbox1);
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		app.returnTo(detail);
		app.waitFor(() -> app.shows("好听！"));
		assertTrue(get(BOB, "/2/statuses/repost_timeline.json?id=5002").contains("\"text\":\"好听！\""));
		// With the box ticked, the repost text also appears among the status's comments.
		assertTrue(get(BOB, "/2/comments/show.json?id=5002").contains("\"text\":\"好听！\""));
		// a repost of a repost, from the menu of the home timeline
		app.back(main);
		app.longPress("马上到 //@alice: 在咖啡馆等 @bob #咖啡#");
		app.forget();
		app.chooseItem(1);
		follow();
		assertEquals("//@bob:马上到 //@alice: 在咖啡馆等 @bob #咖啡#", field(R.id.newblog_edittext));
		app.type(R.id.newblog_edittext, "同去" + field(R.id.newblog_edittext));
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		assertTrue(get(BOB, "/2/statuses/repost_timeline.json?id=5003").contains("\"text\":\"同去//@bob:马上到"));
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		Activity main = home();
		open(app.row("读书笔记 http://t.cn/zW3bLk #读书#"));
		app.click(R.id.detail_favorite_icon);
		app.waitForToast("Added to favourites");
		assertTrue(get(ALICE, "/2/favorites.json").contains("读书笔记"));
		app.click(R.id.detail_favorite_icon);
		app.waitForToast("Removed from favourites");
		assertFalse(get(ALICE, "/2/favorites.json").contains("读书笔记"));
		// one favourited before, from the menu of the home timeline
		app.back(main);
		app.longPress("早上沿河跑了五公里 #跑步#");
		ShadowAlertDialog menu = shadowOf(app.dialog());
		// For a status that is already a favourite, the first menu item removes it instead of
		// adding it.
		assertEquals("Remove from favourites", menu.getItems()[0]);
		app.chooseItem(0);
		app.waitForToast("Removed from favourites");
		assertTrue(get(ALICE, "/2/favorites.json").contains("\"favorites\":[]"));
		// my own status, from the menu of my profile page; my favourites, pulled after it is removed elsewhere
		app.click(R.id.tab_material_layout);
		app.waitFor(() -> app.shows("@carol 那本书看完了吗？ #读书#"));
		app.longPress("@carol 那本书看完了吗？ #读书#");
		app.chooseItem(1);
		app.waitForToast("Added to favourites");
		open(app.view(R.id.favorites_layout));
		app.waitFor(() -> app.shows("@carol 那本书看完了吗？ #读书#"));
		// The favourite is removed on the server only, so it leaves the list only if the pull-down
		// reloads it.
		post(ALICE, "/2/favorites/destroy.json", "id=5007");
		app.pullDown(app.view(R.id.my_favorites_list));
		app.waitFor(() -> !app.shows("@carol 那本书看完了吗？ #读书#"));
	}

	@Test
	public void deleteOwnStatuses() throws Exception {
		Activity main = home();
		Activity detail = open(app.row("@carol 那本书看完了吗？ #读书#"));
		// On the user's own status this button asks to delete. Cancel keeps the detail screen
		// open; confirm deletes the status and finishes the screen.
		app.click(R.id.detail_favorite_icon);
		app.pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(detail.isFinishing());
		app.click(R.id.detail_favorite_icon);
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		app.waitFor(() -> detail.isFinishing());
		app.returnTo(main);
		assertFalse(app.shows("@carol 那本书看完了吗？ #读书#"));
		assertFalse(get(ALICE, "/2/statuses/user_timeline.json?uid=1001").contains("那本书看完了吗"));
		// from my profile page
		app.click(R.id.tab_material_layout);
		app.waitFor(() -> app.shows("在咖啡馆等 @bob #咖啡#"));
		app.longPress("在咖啡馆等 @bob #咖啡#");
		app.chooseItem(0);
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		app.waitForToast("Deleted");
		app.waitFor(() -> !app.shows("在咖啡馆等 @bob #咖啡#"));
		// With both of alice's statuses deleted, her timeline on the server is empty.
		assertTrue(get(ALICE, "/2/statuses/user_timeline.json?uid=1001").contains("\"statuses\":[]"));
	}
}
