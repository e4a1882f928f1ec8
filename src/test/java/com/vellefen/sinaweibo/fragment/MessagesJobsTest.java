package com.vellefen.sinaweibo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.service.VellefenRemoteService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 16-18 and 39: the messages page of the main screen, from the start. Other accounts act on the replacement
 * server over HTTP; the results are read on the screen and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

	private static final String ALICE = "2.00alice0000token", BOB = "2.00bob00000token", DAVE = "2.00dave00000token",
			CAROL = "2.00carol0000token";

	private final AppDriver app = new AppDriver();
	private Activity main;

	@After
	public void tearDown() {
		app.stop();
	}

	/** Job 16: the @me page lists the mentions, filters them by author and type, shows @me comments, resets the counts. */
	@Test
	public void readMentions() throws Exception {
		post(BOB, "statuses/update", "status=" + enc("@alice 第一条"));
		post(BOB, "statuses/update", "status=" + enc("@alice 第二条"));
		post(BOB, "statuses/repost", "id=5007&status=" + enc("@alice 转给你"));
		post(DAVE, "statuses/update", "status=" + enc("@alice 山顶见"));
		post(BOB, "comments/create", "id=5001&comment=" + enc("@alice 看这条评论"));
		main = app.login("alice@example.com", "alice123", true);
		app.click(R.id.tab_msg_layout);
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("@alice 山顶见", "@alice 转给你")));
		assertTrue(get(ALICE, "remind/unread_count").contains("\"mention_status\":0"));

		// Only the people I follow (not dave), then only original statuses (not the repost).
		filter(R.id.atMe_mettionPeople);
		app.waitFor(() -> !app.texts().contains("@alice 山顶见"));
		assertTrue(app.texts().containsAll(Arrays.asList("@alice 转给你", "@alice 第二条")));
		filter(R.id.atMe_OriginalityStatus);
		app.waitFor(() -> !app.texts().contains("@alice 转给你"));
		assertTrue(app.texts().containsAll(Arrays.asList("@alice 第二条", "@alice 第一条")));

		// A favourite from the list reports success (the control and the task both create it: 20704 the second time).
		text("@alice 第二条").performLongClick();
		clickItem(0);
		app.waitFor(() -> ShadowToast.showedToast("Added to favourites") || ShadowToast.showedToast("Could not add to favourites"));
		assertFalse(ShadowToast.showedToast("Could not add to favourites"));
		assertTrue(get(ALICE, "favorites").contains("@alice 第二条"));

		// The comments that mention me.
		filter(R.id.radioFemalew);
		app.waitFor(() -> app.texts().contains("@alice 看这条评论"));
		assertTrue(get(ALICE, "remind/unread_count").contains("\"mention_cmt\":0"));
	}

	/** Job 17: the comments page lists comments received (all, followed, strangers) and sent, and resets the count. */
	@Test
	public void readComments() throws Exception {
		post(BOB, "comments/create", "id=5007&comment=" + enc("好书推荐"));
		post(DAVE, "comments/create", "id=5003&comment=" + enc("路过看看"));
		main = app.login("alice@example.com", "alice123", true);
		app.click(R.id.tab_msg_layout);
		app.click(R.id.weiboinfo_comment);
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("好书推荐", "路过看看")));
		assertTrue(get(ALICE, "remind/unread_count").contains("\"cmt\":0"));

		filter(R.id.mettionComments);
		app.waitFor(() -> !app.texts().contains("路过看看"));
		assertTrue(app.texts().contains("好书推荐"));
		filter(R.id.notMettionComments);
		app.waitFor(() -> !app.texts().contains("好书推荐"));
		assertTrue(app.texts().contains("路过看看"));

		// Reply to dave from the list: an empty reply is refused, a real one is sent.
		row("路过看看").performClick();
		clickItem(2);
		open();
		EditText box = app.view(R.id.newblog_edittext);
		box.setText("");
		app.click(R.id.newblog_ok);
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
		box.setText("欢迎常来");
		shadowOf(app.current).setCurrentFocus(box);
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		assertTrue(get(DAVE, "comments/to_me").contains("欢迎常来"));
		app.current = main;

		// Sent by me: the reply and my comment of the seed.
		filter(R.id.sendComments);
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("欢迎常来", "@carol 是哪本书？")));
	}

	/** Job 18: conversations, one conversation (send, delete one, delete all) and a new message to a picked user. */
	@Test
	public void directMessages() throws Exception {
		post(BOB, "direct_messages/new", "uid=1001&text=" + enc("周末去爬山吗"));
		post(CAROL, "direct_messages/new", "uid=1001&text=" + enc("书已经还你了"));
		main = app.login("alice@example.com", "alice123", true);
		app.click(R.id.tab_msg_layout);
		app.click(R.id.weiboinfo_directmessage);
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("周末去爬山吗", "书已经还你了")));
		assertTrue(get(ALICE, "remind/unread_count").contains("\"dm\":0"));

		row("周末去爬山吗").performClick();
		open();
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("好，中午见。", "周末去爬山吗")));
		app.click(R.id.frameLayout1);
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
		EditText box = app.view(R.id.send_directmessage_text);
		box.setText("好啊，几点？");
		app.click(R.id.frameLayout1);
		app.waitFor(() -> box.length() == 0 && app.texts().contains("好啊，几点？"));
		assertTrue(get(BOB, "direct_messages/conversation?uid=1001").contains("好啊，几点？"));

		text("好，中午见。").performLongClick();
		clickItem(0);
		app.waitFor(() -> !app.texts().contains("好，中午见。"));
		assertFalse(get(BOB, "direct_messages/conversation?uid=1001").contains("好，中午见。"));
		text("周末去爬山吗").performLongClick();
		clickItem(1);
		app.waitFor(() -> !app.texts().contains("周末去爬山吗"));
		assertTrue(get(BOB, "direct_messages/conversation?uid=1001").contains("\"direct_messages\":[]"));

		// A new message to carol, picked among the people I write with.
		app.current.finish();
		app.current = main;
		app.click(R.id.select_people);
		open();
		app.waitFor(() -> text("carol") != null);
		row("carol").performClick();
		open();
		EditText text = app.view(R.id.newblog_edittext);
		text.setText("下周见");
		shadowOf(app.current).setCurrentFocus(text);
		app.click(R.id.newblog_ok);
		app.waitFor(() -> get(CAROL, "direct_messages/conversation?uid=1001").contains("下周见"));
	}

	/** Job 39: the poller counts the news, posts notifications and badges; the messages page shows and clears them. */
	@Test
	public void unreadCounts() throws Exception {
		main = app.login("alice@example.com", "alice123", true);
		// The main screen starts the poller (Robolectric only records the start).
		Intent started;
		while (!(started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName()
				.equals(VellefenRemoteService.class.getName())) {
		}
		post(BOB, "statuses/update", "status=" + enc("@alice 看这里"));
		post(BOB, "comments/create", "id=5007&comment=" + enc("同问"));
		post(CAROL, "direct_messages/new", "uid=1001&text=" + enc("在吗"));
		post(BOB, "direct_messages/new", "uid=1001&text=" + enc("回个话"));
		ServiceController<VellefenRemoteService> service = Robolectric.buildService(VellefenRemoteService.class, started).create();
		ShadowNotificationManager notes = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		app.waitFor(() -> notes.size() == 3);
		// The tab badge counts the @me, comment and message news.
		TextView badge = app.view(R.id.new_msg_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("4", badge.getText().toString());
		assertTrue(notes.getNotification(10000003).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("2"));

		// The messages page takes over the counts in its titles, shows the mention and resets it.
		app.click(R.id.tab_msg_layout);
		assertEquals(View.GONE, badge.getVisibility());
		assertTrue(app.texts().containsAll(Arrays.asList("Comments(1)", "Messages(2)")));
		app.waitFor(() -> app.texts().contains("@alice 看这里"));
		assertTrue(get(ALICE, "remind/unread_count").contains("\"mention_status\":0"));

		// Reading the messages clears their count and their notification.
		app.click(R.id.weiboinfo_directmessage);
		app.waitFor(() -> app.texts().contains("回个话") && notes.getNotification(10000003) == null);
		assertTrue(app.texts().contains("Messages"));
		assertTrue(get(ALICE, "remind/unread_count").contains("\"dm\":0"));
		service.destroy();
	}

	private void clickItem(int item) {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		app.idle();
	}

	private void filter(int radio) {
		app.click(R.id.filter_group);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(radio).performClick();
		app.idle();
	}

	/** Opens the activity started last (AppDriver.follow takes the first one still pending). */
	private void open() throws Exception {
		Intent next = shadowOf(app.current).getNextStartedActivity();
		while (shadowOf(app.current).getNextStartedActivity() != null) {
		}
		app.launch(next);
	}

	/** The list row that shows the text. */
	private View row(String text) {
		View v = text(text);
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private View text(String text) {
		return find(app.current.getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static String post(String token, String api, String form) throws Exception {
		HttpURLConnection c = connect(token, api);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return read(c);
	}

	static String get(String token, String api) throws Exception {
		return read(connect(token, api));
	}

	private static HttpURLConnection connect(String token, String api) throws Exception {
		String[] part = api.split("\\?");
		String url = System.getProperty("vellefen.server") + "/2/" + part[0] + ".json" + (part.length > 1 ? "?" + part[1] : "");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Authorization", "OAuth2 " + token);
		return c;
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
