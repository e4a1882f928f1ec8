package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.BOB;
import static com.vellefen.sinaweibo.AppDriver.enc;
import static com.vellefen.sinaweibo.AppDriver.get;
import static com.vellefen.sinaweibo.AppDriver.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.fragment.MediaPlayerFragment;
import com.vellefen.sinaweibo.manager.WeiboSerializationManeger;
import com.vellefen.sinaweibo.utils.MyURLSpan;
import com.vellefen.sinaweibo.view.CustomListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Channels, links in statuses, inline music and video (pictures: PictureJobTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelAndMediaJobsTest extends PeopleTestBase {

	@Test
	public void discoverChannels() throws Exception {
		app.click(R.id.tab_channel_layout);
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("摄影", "热门转发", "热门评论", "读书", "活动")));
		app.click(R.id.channel_banner);
		assertEquals("http://books.example/", shadowOf(main).getNextStartedActivity().getDataString());

		open("摄影", "山顶的日落"); // the picture statuses of carol and dave
		assertTrue(app.texts().contains("早上沿河跑了五公里 #跑步#"));
		assertFalse(app.texts().contains("读书笔记 http://t.cn/zW3bLk #读书#"));
		app.shown(R.id.channel_detail_item_favorite_icon).performClick();
		app.waitForToast(R.string.fav_succeed);
		assertTrue(get(ALICE, "/2/favorites.json").contains("山顶的日落"));
		app.tap(main.getString(R.string.more_toload)); // the next page is empty: the statuses stay
		app.waitFor(() -> app.texts().contains(main.getString(R.string.more_toload)));
		assertTrue(app.texts().contains("山顶的日落"));
		back();

		open("热门转发", "在咖啡馆等 @bob #咖啡#"); // reposted once: first
		assertTrue(app.texts().indexOf("在咖啡馆等 @bob #咖啡#") < app.texts().indexOf("@carol 那本书看完了吗？ #读书#"));
		((CustomListView) app.view(R.id.channel_detail_listview)).mMoreView.performClick(); // no more pages; a pull still refreshes
		app.waitForToast(R.string.no_more_data);
		post(BOB, "/2/statuses/update.json", "status=" + enc("今天也很热闹"));
		app.pullDown(app.view(R.id.channel_detail_listview));
		app.waitFor(() -> app.texts().contains("今天也很热闹"));
		back();
		open("热门评论", "读书笔记 http://t.cn/zW3bLk #读书#"); // two comments before one
		assertTrue(app.texts().indexOf("在咖啡馆等 @bob #咖啡#") < app.texts().indexOf("读书笔记 http://t.cn/zW3bLk #读书#"));
		back();
		open("读书", "@carol 那本书看完了吗？ #读书#"); // topic channel: statuses with #读书#
		assertTrue(app.texts().contains("读书笔记 http://t.cn/zW3bLk #读书#"));
		back();
		open("活动", "活动"); // web channel
		assertEquals(System.getProperty("vellefen.server") + "/ad/index.html",
				shadowOf((WebView) app.view(R.id.channel_webview_webview)).getLastLoadedUrl());
		back();

		// Offline the page is built again from the channels kept on disk, and says so.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		app.click(R.id.tab_index_layout);
		app.click(R.id.tab_channel_layout);
		app.waitFor(() -> app.texts().contains("热门评论"));
		assertEquals(main.getString(R.string.no_internet), app.toast());
	}

	/** A newer channel list from the network takes the place of the shorter one kept on disk. */
	@Test
	public void newerChannelsReplaceTheKeptOnes() throws Exception {
		WeiboSerializationManeger.writeChannelData(main, "{\"response\":[{\"channel_id\":\"1\",\"name\":\"摄影\",\"type\":\"weibo\","
				+ "\"uids\":\"1003,1004\",\"filter\":\"image\",\"position\":\"1\",\"description\":\"\",\"avatar\":\"\",\"ad\":\"\"}]}");
		app.waitFor(() -> WeiboSerializationManeger.restoreChannelData(main) != null);
		main.getSharedPreferences("app_version_info", Context.MODE_PRIVATE).edit().putInt("channel_update", 1).commit();
		app.click(R.id.tab_channel_layout);
		app.waitFor(() -> app.texts().containsAll(Arrays.asList("摄影", "热门转发", "热门评论", "读书", "活动")));
	}

	@Test
	public void openLinks() throws Exception {
		app.waitFor(() -> WeiboApplication.mShortLongLinkMap.containsKey("http://t.cn/zW3bLk"));
		click(link(app.scrollToRow(R.id.index_listview, "读书笔记")));
		app.follow();
		WebView web = app.view(R.id.webview_content);
		app.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://weibo.cn/sinaurl?to=m&u=http://t.cn/zW3bLk", shadowOf(web).getLastLoadedUrl());
		app.click(R.id.webview_title_switch); // the page of the short link itself
		app.waitFor(() -> "http://t.cn/zW3bLk".equals(shadowOf(web).getLastLoadedUrl()));
		app.click(R.id.webview_share);
		((View) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.view_url_in_browser)).performClick();
		assertEquals("http://t.cn/zW3bLk", shadowOf(app.current).getNextStartedActivity().getDataString());
		assertTrue(app.current.isFinishing());
		app.back(main);

		// Outside the main screen a music link opens in the browser: bob's album from his status.
		View status = app.scrollToRow(R.id.index_listview, "新专辑");
		while (status.getParent() != app.view(R.id.index_listview)) {
			status = (View) status.getParent();
		}
		status.performClick();
		app.follow();
		app.waitFor(() -> app.texts().contains("新专辑今天上线，来听听 http://t.cn/zMus1c"));
		click(link(app.find("新专辑今天上线，来听听 http://t.cn/zMus1c")));
		Intent browser = shadowOf(app.current).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://weibo.cn/sinaurl?to=m&u=http://t.cn/zMus1c", browser.getDataString());
	}

	@Test
	public void playMusicAndVideo() throws Exception {
		String mp3 = System.getProperty("vellefen.server") + "/media/zMus1c.mp3";
		// Robolectric's MediaPlayer decodes nothing: it plays the length it is told for the address.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(2000, 0));
		app.waitFor(() -> WeiboApplication.mShortLongLinkMap.containsKey("http://t.cn/zMus1c"));
		click(link(app.scrollToRow(R.id.index_listview, "新专辑")));
		app.waitFor(() -> app.view(R.id.play_video_image) != null && app.view(R.id.play_video_image).getVisibility() == View.VISIBLE);
		MediaPlayerFragment player = player();
		assertEquals(MediaPlayerFragment.MEDIAPLAYER_START, player.MEDIAPLAYER_TYPE);
		app.idleFor(2500);
		assertEquals(MediaPlayerFragment.MEDIAPLAYER_STOP, player.MEDIAPLAYER_TYPE);
		app.click(R.id.close_video_imge);
		assertEquals(View.GONE, app.view(R.id.mediaplay_container).getVisibility());

		// Bob posts a video; Robolectric's WebView loads no page, so no stream address is found and
		// the player waits until the user opens the link in the browser.
		post(BOB, "/2/statuses/update.json", "status=" + enc("看看这段视频 http://t.cn/zVid9a"));
		app.click(R.id.tab_index_layout);
		app.waitFor(() -> WeiboApplication.mShortLongLinkMap.containsKey("http://t.cn/zVid9a"));
		click(link(app.scrollToRow(R.id.index_listview, "看看这段视频")));
		app.idleFor(100);
		assertEquals(MediaPlayerFragment.STREAM_VIDEO, player().STREAM_TYPE);
		assertEquals(View.VISIBLE, app.view(R.id.video_progressbar).getVisibility());
		app.tap(app.view(R.id.mediaplayer_layout), 0);
		app.idleFor(500);
		app.chooseItem(0);
		assertEquals("http://t.cn/zVid9a", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, app.view(R.id.mediaplay_container).getVisibility());
	}

	private MediaPlayerFragment player() {
		return (MediaPlayerFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(MediaPlayerFragment.TAG);
	}

	private void open(String channel, String expect) throws Exception {
		app.row(channel).performClick();
		app.follow();
		app.waitFor(() -> app.texts().contains(expect));
	}

	private void back() {
		app.current.finish();
		app.back(main);
	}

	/** The status text and the span of its first web link. */
	private static Object[] link(TextView status) {
		Spanned text = (Spanned) status.getText();
		for (MyURLSpan span : text.getSpans(0, text.length(), MyURLSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().startsWith("http")) {
				return new Object[] { status, span };
			}
		}
		throw new AssertionError(status.getText());
	}

	/** What the text's link movement does on a tap of the link. */
	private void click(Object[] link) {
		((MyURLSpan) link[1]).onClick((TextView) link[0]);
		app.idle();
	}
}
