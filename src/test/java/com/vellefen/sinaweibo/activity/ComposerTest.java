package com.vellefen.sinaweibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.vellefen.sinaweibo.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 6, 7, 9 and 10: writing new statuses in the composer, with pictures, places and mentions. */
@RunWith(RobolectricTestRunner.class)
public class ComposerTest extends StatusTestBase {

	@Before
	public void mediaStore() {
		Robolectric.setupContentProvider(Media.class, "media");
	}

	@Test
	public void postStatus() throws Exception {
		Activity main = home();
		app.click(R.id.index_plus);
		Activity composer = open(app.view(R.id.index_right_newblog));
		app.click(R.id.newblog_ok);
		assertEquals("Please enter some text", toast());
		assertFalse(composer.isFinishing());
		type(R.id.newblog_edittext, "周末去爬山 #户外#");
		app.click(R.id.newblog_ok);
		assertTrue(composer.isFinishing());
		waitToast("Sent");
		assertTrue(get("/2/statuses/friends_timeline.json", BOB).contains("周末去爬山 #户外#"));
		resume(main);
		pullDown(app.view(R.id.index_listview));
		app.waitFor(() -> shows("周末去爬山 #户外#"));
		// the same text again: the server refuses it and the post waits in the send queue
		hold(app.view(R.id.index_plus));
		type(R.id.newblog_edittext, "周末去爬山 #户外#");
		app.click(R.id.newblog_ok);
		ShadowNotificationManager nm = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		app.waitFor(() -> nm.getNotification(1000001) != null
				&& (nm.getNotification(1000001).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		app.launch(shadowOf(nm.getNotification(1000001).contentIntent).getSavedIntent());
		assertTrue(app.current instanceof WeiboSendQueueActivity);
		app.waitFor(() -> shows("周末去爬山 #户外#"));
		assertEquals(1, get("/2/statuses/user_timeline.json?uid=1001", ALICE).split("周末去爬山").length - 1);
	}

	@Test
	public void postWithPictures() throws Exception {
		Activity main = home();
		// the camera, from the "+" panel of the main screen
		app.click(R.id.index_plus);
		open(app.view(R.id.index_right_camera));
		Intent camera = outside();
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
		shadowOf(app.current).receiveResult(camera, Activity.RESULT_OK, null);
		follow();
		assertTrue(app.view(R.id.newblog_news_show_image).isShown());
		assertEquals("Share picture", field(R.id.newblog_edittext));
		type(R.id.newblog_edittext, "雨后的彩虹");
		app.click(R.id.newblog_ok);
		waitToast("Sent");
		assertTrue(latest().contains("雨后的彩虹"));
		assertEquals("800x600", size(latest()));
		// the gallery, from the composer, then cropped to the middle
		resume(main);
		Activity composer = hold(app.view(R.id.index_plus));
		type(R.id.newblog_edittext, "窗外的云");
		app.click(R.id.newblog_news_camera);
		open(app.view(R.id.newblog_camera_get));
		Intent gallery = outside();
		Media.picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cloud.jpg").getPath();
		picture(new File(Media.picked), 640, 480);
		shadowOf(app.current).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		back(composer);
		app.click(R.id.newblog_news_show_image);
		ShadowDialog.getLatestDialog().findViewById(R.id.cut).performClick();
		follow();
		app.click(R.id.crop_image);
		app.click(R.id.newblog_show_image_finish);
		back(composer);
		assertEquals("窗外的云", field(R.id.newblog_edittext));
		assertTrue(app.view(R.id.newblog_news_show_image).isShown());
		app.click(R.id.newblog_ok);
		waitToast("Sent");
		assertTrue(latest().contains("窗外的云"));
		assertEquals("320x240", size(latest()));
	}

	@Test
	public void postFromPlaces() throws Exception {
		Activity main = home();
		// no fix yet: the place list says so, and a search finds the place
		app.click(R.id.index_plus);
		Activity composer = open(app.view(R.id.index_right_location));
		follow();
		assertEquals("Could not find your location", toast());
		type(R.id.location_head_edittext, "图书馆");
		((EditText) app.view(R.id.location_head_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		app.waitFor(() -> shows("城市图书馆"));
		row("城市图书馆").performClick();
		back(composer);
		assertEquals("I am at:#城市图书馆#", field(R.id.newblog_edittext));
		assertTrue(app.view(R.id.newblog_newsbar_location).isShown());
		type(R.id.newblog_edittext, field(R.id.newblog_edittext) + " 借了三本书");
		app.click(R.id.newblog_ok);
		waitToast("Sent");
		assertTrue(latest().contains("\"text\":\"I am at:#城市图书馆# 借了三本书\""));
		assertTrue(latest().contains("\"coordinates\":[39.914,116.41]"));
		// with a fix: the places nearby, from the composer's place button
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9088);
		here.setLongitude(116.3976);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		resume(main);
		composer = hold(app.view(R.id.index_plus));
		open(app.view(R.id.newblog_news_address));
		app.waitFor(() -> shows("街角咖啡馆") && shows("城市图书馆"));
		row("街角咖啡馆").performClick();
		back(composer);
		app.click(R.id.newblog_ok);
		waitToast("Sent");
		assertTrue(latest().contains("\"text\":\"I am at:#街角咖啡馆#\""));
		assertTrue(latest().contains("\"coordinates\":[39.9087,116.3975]"));
	}

	@Test
	public void mentionUsers() throws Exception {
		home();
		Activity composer = hold(app.view(R.id.index_plus));
		type(R.id.newblog_edittext, "今晚看电影 ");
		// a friend, from the list of those I follow
		open(app.view(R.id.newblog_news_at));
		app.click(R.id.newblog_search_choosebar_right);
		app.waitFor(() -> shows("carol") && shows("bob"));
		row("carol").performClick();
		back(composer);
		assertEquals("今晚看电影 @carol ", field(R.id.newblog_edittext));
		// someone else, searched online; carol is now among the recent ones
		Activity picker = open(app.view(R.id.newblog_news_at));
		assertTrue(shows("carol"));
		type(R.id.newblog_search_edit, "dav");
		app.waitFor(() -> shows("@dav"));
		open(find("Search users online"));
		app.waitFor(() -> shows("dave"));
		row("dave").performClick();
		back(picker);
		back(composer);
		assertEquals("今晚看电影 @carol @dave ", field(R.id.newblog_edittext));
		app.click(R.id.newblog_ok);
		waitToast("Sent");
		assertTrue(get("/2/statuses/mentions.json", "2.00dave00000token").contains("今晚看电影 @carol @dave"));
		assertTrue(get("/2/statuses/mentions.json", "2.00carol0000token").contains("今晚看电影 @carol @dave"));
	}

	/** The width and height of the original picture of the status on the server. */
	private static String size(String json) throws Exception {
		BufferedImage img = ImageIO.read(new URL(json.replaceAll(".*\"original_pic\":\"([^\"]+)\".*", "$1")));
		return img.getWidth() + "x" + img.getHeight();
	}

	/**
	 * The device's media store, which Robolectric lacks: it scans a file the camera is to write (the file keeps its
	 * own URI) and knows the file of the picture that the gallery hands back.
	 */
	public static class Media extends ContentProvider {
		static String picked;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {picked});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
