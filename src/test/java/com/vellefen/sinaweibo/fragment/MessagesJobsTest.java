package com.vellefen.sinaweibo.fragment;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.BOB;
import static com.vellefen.sinaweibo.AppDriver.CAROL;
import static com.vellefen.sinaweibo.AppDriver.DAVE;
import static com.vellefen.sinaweibo.AppDriver.enc;
import static com.vellefen.sinaweibo.AppDriver.get;
import static com.vellefen.sinaweibo.AppDriver.post;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.domain.DirectMessage;
import com.vellefen.sinaweibo.service.VellefenRemoteService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The messages page of the main screen, from the start. Other accounts act on the replacement
 * server over HTTP; the results are read on the screen and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

	@Rule
	public final AppDriver app = new AppDriver();
	private Activity main;

	/** The @me page lists the mentions, filters them by author and type, shows @me comments, resets the counts. */
	@Test
	public void readMentions() throws Exception {
		post(BOB, "/2/statuses/update.json", "status=" + enc("@alice 第一条"));
		post(BOB, "/2/statuses/update.json", "status=" + enc("@alice 第二条"));
		post(BOB, "/2/statuses/repost.json", "id=5007&status=" + enc("@alice 转给你"));
		post(DAVE, "/2/statuses/update.json", "status=" + enc("@alice 山顶见"));
		post(BOB, "/2/comments/create.json", "id=5001&comment=" + enc("@alice 看这条评论"));
		main = app.loginAlice();
		app.click(R.id.tab_msg_layout);
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("@alice 山顶见", "@alice 转给你")));
		assertTrue(get(ALICE, "/2/remind/unread_count.json").contains("\"mention_status\":0"));

		// Only the people I follow (not dave), then only original statuses (not the repost).
		filter(R.id.atMe_mettionPeople);
		app.waitFor(() -> !app.texts().contains("@alice 山顶见"));
		assertTrue(app.texts().containsAll(Arrays.asList("@alice 转给你", "@alice 第二条")));
		filter(R.id.atMe_OriginalityStatus);
		app.waitFor(() -> !app.texts().contains("@alice 转给你"));
		assertTrue(app.texts().containsAll(Arrays.asList("@alice 第二条", "@alice 第一条")));

		// A favourite from the list reports success; a second one fails, the status being a favourite already.
		app.longPress("@alice 第二条");
		app.chooseItem(0);
		app.waitFor(() -> ShadowToast.showedToast("Added to favourites") || ShadowToast.showedToast("Could not add to favourites"));
		assertFalse(ShadowToast.showedToast("Could not add to favourites"));
		assertTrue(get(ALICE, "/2/favorites.json").contains("@alice 第二条"));
		app.longPress("@alice 第二条");
		app.chooseItem(0);
		app.waitForToast("Could not add to favourites");

		// The comments that mention me.
		filter(R.id.radioFemalew);
		app.waitFor(() -> app.texts().contains("@alice 看这条评论"));
		assertTrue(get(ALICE, "/2/remind/unread_count.json").contains("\"mention_cmt\":0"));
	}

	/** The comments page lists comments received (all, followed, strangers) and sent, and resets the count. */
	@Test
	public void readComments() throws Exception {
		post(BOB, "/2/comments/create.json", "id=5007&comment=" + enc("好书推荐"));
		post(DAVE, "/2/comments/create.json", "id=5003&comment=" + enc("路过看看"));
		main = app.loginAlice();
		app.click(R.id.tab_msg_layout);
		app.click(R.id.weiboinfo_comment);
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("好书推荐", "路过看看")));
		assertTrue(get(ALICE, "/2/remind/unread_count.json").contains("\"cmt\":0"));

		filter(R.id.mettionComments);
		app.waitFor(() -> !app.texts().contains("路过看看"));
		assertTrue(app.texts().contains("好书推荐"));
		filter(R.id.notMettionComments);
		app.waitFor(() -> !app.texts().contains("好书推荐"));
		assertTrue(app.texts().contains("路过看看"));

		// Reply to dave from the list: an empty reply is refused, a real one is sent.
		app.item("路过看看").performClick();
		app.chooseItem(2);
		app.follow();
		app.type(R.id.newblog_edittext, "");
		app.click(R.id.newblog_ok);
		assertEquals("Please enter some text", app.toast());
		app.type(R.id.newblog_edittext, "欢迎常来");
		app.click(R.id.newblog_ok);
		app.waitFor(() -> app.current.isFinishing());
		assertTrue(get(DAVE, "/2/comments/to_me.json").contains("欢迎常来"));
		app.back(main);

		// Sent by me: the reply and my comment of the seed.
		filter(R.id.sendComments);
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("欢迎常来", "@carol 是哪本书？")));
	}

	/** A pull on the sent-by-me comments, with a comment received meanwhile, shows the received comments. */
	@Test
	public void pullShowsNewReceivedCommentsAfterSentByMe() throws Exception {
		main = app.loginAlice();
		Intent started = pollerStart();
		app.click(R.id.tab_msg_layout);
		app.click(R.id.weiboinfo_comment);
		filter(R.id.sendComments);
		app.waitFor(() -> app.texts().contains("@carol 是哪本书？"));
		post(BOB, "/2/comments/create.json", "id=5007&comment=" + enc("好书推荐"));
		ServiceController<VellefenRemoteService> service = Robolectric.buildService(VellefenRemoteService.class, started).create();
		app.waitFor(() -> app.texts().contains("Comments(1)"));
		app.pullDown((View) app.item("@carol 是哪本书？").getParent());
		app.waitFor(() -> app.texts().contains("好书推荐"));
		service.destroy();
	}

	/** Conversations, one conversation (send, delete one, delete all) and a new message to a picked user. */
	@Test
	public void directMessages() throws Exception {
		post(BOB, "/2/direct_messages/new.json", "uid=1001&text=" + enc("周末去爬山吗"));
		post(CAROL, "/2/direct_messages/new.json", "uid=1001&text=" + enc("书已经还你了"));
		main = app.loginAlice();
		app.click(R.id.tab_msg_layout);
		app.click(R.id.weiboinfo_directmessage);
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("周末去爬山吗", "书已经还你了")));
		assertTrue(get(ALICE, "/2/remind/unread_count.json").contains("\"dm\":0"));

		app.item("周末去爬山吗").performClick();
		app.follow();
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("好，中午见。", "周末去爬山吗")));
		app.click(R.id.frameLayout1);
		assertEquals("Please enter some text", app.toast());
		EditText box = app.view(R.id.send_directmessage_text);
		box.setText("好啊，几点？");
		app.click(R.id.frameLayout1);
		app.waitFor(() -> box.length() == 0 && app.texts().contains("好啊，几点？"));
		assertTrue(get(BOB, "/2/direct_messages/conversation.json?uid=1001").contains("好啊，几点？"));

		app.longPress("好，中午见。");
		app.chooseItem(0);
		app.waitFor(() -> !app.texts().contains("好，中午见。"));
		assertFalse(get(BOB, "/2/direct_messages/conversation.json?uid=1001").contains("好，中午见。"));
		app.longPress("周末去爬山吗");
		app.chooseItem(1);
		app.waitFor(() -> !app.texts().contains("周末去爬山吗"));
		assertTrue(get(BOB, "/2/direct_messages/conversation.json?uid=1001").contains("\"direct_messages\":[]"));

		// A new message to carol, picked among the people I write with.
		app.current.finish();
		app.back(main);
		app.click(R.id.select_people);
		app.follow();
		app.waitFor(() -> app.texts().contains("carol"));
		app.item("carol").performClick();
		app.follow();
		app.type(R.id.newblog_edittext, "下周见");
		app.click(R.id.newblog_ok);
		app.waitFor(() -> get(CAROL, "/2/direct_messages/conversation.json?uid=1001").contains("下周见"));
	}

	/** The emotion back key after a picture emotion and typed text ending in ']' takes one character, not the text. */
	@Test
	public void emotionBackKeyAfterTypedText() throws Exception {
		post(BOB, "/2/direct_messages/new.json", "uid=1001&text=" + enc("周末去爬山吗"));
		main = app.loginAlice();
		app.click(R.id.tab_msg_layout);
		app.click(R.id.weiboinfo_directmessage);
		app.waitFor(() -> app.texts().contains("周末去爬山吗"));
		app.item("周末去爬山吗").performClick();
		app.follow();
		app.click(R.id.directmessage_expression);
		GridView grid = app.view(R.id.newblog_expression_grid);
		EditText box = app.view(R.id.send_directmessage_text);
		box.setSelection(box.length());
		grid.getAdapter().getView(0, null, grid).performClick();
		String emotion = box.getText().toString();
		assertTrue(emotion, emotion.startsWith("[") && emotion.endsWith("]"));
		box.append("好]");
		box.setSelection(box.length());
		app.click(R.id.newblog_expression_back);
		assertEquals(emotion + "好", box.getText().toString());
	}

	/** Pulling an opened conversation down brings its older messages, each once, and keeps the newest. */
	@Test
	public void olderMessagesOfAConversation() throws Exception {
		for (int i = 1; i <= 19; i++) {
			post(BOB, "/2/direct_messages/new.json", "uid=1001&text=" + enc(String.format("第%02d条", i)));
		}
		main = app.loginAlice();
		app.click(R.id.tab_msg_layout);
		app.click(R.id.weiboinfo_directmessage);
		app.waitFor(() -> app.texts().contains("第19条"));
		app.item("第19条").performClick();
		app.follow();
		app.waitFor(() -> conversation().size() == 20);
		ListView list = app.view(R.id.weibo_directmessage_detail_listview);
		TextView tips = list.findViewById(R.id.head_tipsTextView);
		list.setSelection(0);
		app.idle();
		// The list is pulled hidden, so that it lays out only after the load: the screen shares the
		// list it shows with the background load, and a layout in between fails.
		list.setVisibility(View.GONE);
		app.pullDown(list);
		// the load brings the first message of the seed
		app.waitFor(() -> conversation().contains("明天一起吃午饭？") && tips.getText().toString().equals("加载完成"));
		list.setVisibility(View.VISIBLE);
		app.idle();
		// the 19 new messages and the 2 of the seed
		List<String> texts = conversation();
		assertEquals(21, new HashSet<String>(texts).size());
		assertEquals(21, texts.size());
	}

	/** The start of the poller that the main screen asked for (Robolectric only records it). */
	private static Intent pollerStart() {
		Intent started;
		while (!(started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName()
				.equals(VellefenRemoteService.class.getName())) {
		}
		return started;
	}

	/** The texts of the conversation on screen. */
	private List<String> conversation() throws Exception {
		Field field = app.current.getClass().getDeclaredField("listDMessages");
		field.setAccessible(true);
		List<String> texts = new ArrayList<String>();
		for (Object dm : ((List<?>) field.get(app.current)).toArray()) {
			texts.add(((DirectMessage) dm).getText());
		}
		return texts;
	}

	/** The poller counts the news, posts notifications and badges; the messages page shows and clears them. */
	@Test
	public void unreadCounts() throws Exception {
		main = app.loginAlice();
		Intent started = pollerStart();
		post(BOB, "/2/statuses/update.json", "status=" + enc("@alice 看这里"));
		post(BOB, "/2/comments/create.json", "id=5007&comment=" + enc("同问"));
		post(CAROL, "/2/direct_messages/new.json", "uid=1001&text=" + enc("在吗"));
		post(BOB, "/2/direct_messages/new.json", "uid=1001&text=" + enc("回个话"));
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
		assertTrue(get(ALICE, "/2/remind/unread_count.json").contains("\"mention_status\":0"));

		// Reading the messages clears their count and their notification.
		app.click(R.id.weiboinfo_directmessage);
		app.waitFor(() -> app.texts().contains("回个话") && notes.getNotification(10000003) == null);
		assertTrue(app.texts().contains("Messages"));
		assertTrue(get(ALICE, "/2/remind/unread_count.json").contains("\"dm\":0"));
		service.destroy();
	}

	private void filter(int radio) {
		app.click(R.id.filter_group);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(radio).performClick();
		app.idle();
	}
}
