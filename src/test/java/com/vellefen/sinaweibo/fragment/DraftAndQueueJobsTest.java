package com.vellefen.sinaweibo.fragment;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.get;
import static com.vellefen.sinaweibo.AppDriver.latestStatus;
import static com.vellefen.sinaweibo.AppDriver.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.vellefen.sinaweibo.R;
import server.WeiboServer;
import java.io.File;
import java.net.URL;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import static org.robolectric.Shadows.shadowOf;
import com.vellefen.sinaweibo.database.SQLiteProviderCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the More page: drafts, and the queue of posts that failed to send. */
@RunWith(RobolectricTestRunner.class)
public class DraftAndQueueJobsTest extends MoreJobs {

	/** Back in the composer saves drafts; the draft box opens one to publish and deletes another. */
	@Test
	public void drafts() throws Exception {
		Activity main = app.loginAlice();
		saveDraft(main, "草稿一：周末去爬山");
		saveDraft(main, "草稿二：读完了一本书");
		// A photo from the camera, saved with its text as the third draft.
		app.sdCard(true);
		app.mediaStore();
		app.click(R.id.index_plus);
		app.view(R.id.index_right_camera).performClick();
		app.follow();
		shadowOf(app.current).getNextStartedActivity();
		Intent camera = shadowOf(app.current).getNextStartedActivityForResult().intent;
		app.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600, Color.BLUE);
		shadowOf(app.current).receiveResult(camera, Activity.RESULT_OK, null);
		app.follow();
		app.type(R.id.newblog_edittext, "草稿三：雨后");
		app.click(R.id.newblod_goback);
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		app.current = main;
		// An empty composer closes on back without asking.
		app.click(R.id.index_plus);
		app.view(R.id.index_right_newblog).performClick();
		Activity composer = app.follow();
		app.type(R.id.newblog_edittext, "");
		app.click(R.id.newblod_goback);
		assertTrue(composer.isFinishing());
		app.current = main;

		// The draft box (its row counts 3) publishes the first draft after an edit, without the photo.
		moreRow(R.id.box, 0);
		assertTrue(app.texts().toString().contains("Drafts, 3, Send queue"));
		Activity drafts = app.follow();
		app.row("草稿一：周末去爬山").performClick();
		app.follow();
		app.type(R.id.newblog_edittext, "草稿一：周末去爬山，带上相机");
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		app.returnTo(drafts);
		assertEquals("草稿一：周末去爬山，带上相机", latestStatus(ALICE).getString("text"));
		assertFalse(latestStatus(ALICE).has("original_pic"));
		// The photo draft keeps its text, and goes with its photo.
		app.row("草稿三：雨后").performClick();
		app.follow();
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing() && latestStatus(ALICE).has("original_pic"));
		app.returnTo(drafts);
		assertEquals("草稿三：雨后", latestStatus(ALICE).getString("text"));
		assertEquals("[Back, Drafts, Edit, Pull down to refresh, 草稿二：读完了一本书, More]", app.texts().toString());

		// Edit mode deletes the second one.
		app.click(R.id.weibo_draft_edit);
		inside(app.row("草稿二：读完了一本书"), 0).performClick();
		app.idle();
		assertFalse(app.texts().contains("草稿二：读完了一本书"));
		assertEquals(0, SQLiteProviderCommon.providerFactory(app.current).getCountOfDraft("1001"));
	}

	/** A comment and posts that fail while the server is down are queued; the queue resends, edits and drops them. */
	@Test
	public void sendQueue() throws Exception {
		Activity main = app.loginAlice();
		app.waitFor(() -> app.texts().contains("读书笔记 http://t.cn/zW3bLk #读书#"));
		app.row("读书笔记 http://t.cn/zW3bLk #读书#").performClick();
		app.follow();
		app.click(R.id.detail_comment_icon);
		app.follow();
		int port = new URL(System.getProperty("vellefen.server")).getPort();
		WeiboServer.stop();
		app.type(R.id.newblog_edittext, "排队的评论");
		app.click(R.id.newblog_ok);
		app.waitFor(() -> queued() == 1);
		post(main, "排队一：先发这条");
		post(main, "排队二：这条要改");
		post(main, "排队三：这条不要了");

		// The failure notification opens the queue.
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000001);
		Activity queue = app.launch(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("[Back, Send queue, Edit, Pull down to refresh, Comment, Sending failed, Status, 排队一：先发这条, Sending failed, "
				+ "Status, 排队二：这条要改, Sending failed, Status, 排队三：这条不要了, Sending failed, More]", app.texts().toString());

		// An edit sent while the server is still down fails again and rewrites its entry.
		app.row("排队二：这条要改").performClick();
		app.chooseItem(1);
		app.follow();
		app.type(R.id.newblog_edittext, "排队二：改好了");
		app.click(R.id.newblog_ok);
		app.waitForToast("Could not send");
		app.click(R.id.newblod_goback);
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		app.returnTo(queue);
		assertEquals(4, queued());
		assertFalse(app.texts().contains("排队二：这条要改"));

		// Server up: resend the first post and the comment, send the edited post, drop the third.
		WeiboServer.start(port);
		app.row("排队一：先发这条").performClick();
		app.chooseItem(2);
		app.waitFor(() -> !app.texts().contains("排队一：先发这条"));
		app.row("Comment").performClick();
		app.chooseItem(2);
		app.waitFor(() -> !app.texts().contains("Comment"));
		app.row("排队二：改好了").performClick();
		app.chooseItem(1);
		app.follow();
		app.tapInto(R.id.newblog_edittext);
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		app.returnTo(queue);
		app.row("排队三：这条不要了").performClick();
		app.chooseItem(0);
		assertEquals("[Back, Send queue, Edit, Pull down to refresh, More]", app.texts().toString());
		assertEquals(0, queued());
		String mine = get(ALICE, "/2/statuses/user_timeline.json");
		assertTrue(mine.contains("排队一：先发这条") && mine.contains("排队二：改好了"));
		assertFalse(mine.contains("排队三") || mine.contains("这条要改"));
		assertTrue(get(ALICE, "/2/comments/by_me.json").contains("排队的评论"));
	}

	private void post(Activity main, String text) throws Exception {
		app.current = main;
		app.click(R.id.index_plus);
		app.view(R.id.index_right_newblog).performClick();
		app.follow();
		app.type(R.id.newblog_edittext, text);
		int queued = queued();
		app.click(R.id.newblog_ok);
		app.waitFor(() -> queued() == queued + 1);
	}

	private int queued() {
		return SQLiteProviderCommon.providerFactory(app.current).getCountOfWeiboQueue("1001");
	}

	private void saveDraft(Activity main, String text) throws Exception {
		app.current = main;
		app.click(R.id.index_plus);
		app.view(R.id.index_right_newblog).performClick();
		Activity composer = app.follow();
		app.type(R.id.newblog_edittext, text);
		app.click(R.id.newblod_goback);
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Draft saved", app.toast());
		assertTrue(composer.isFinishing());
		app.current = main;
	}
}
