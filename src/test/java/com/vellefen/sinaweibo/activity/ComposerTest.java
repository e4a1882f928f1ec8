/*
 * Drives the status composer through the app driver and checks each result twice, on screen
 * (toasts, fields, lists) and on the server through get. The tests cover plain text, where an
 * empty text is refused and a repeated one ends up in the send queue, and pictures from the camera
 * and from the gallery, which cropGalleryPicture prepares. They also cover places with and without
 * a location fix, and mentions from the friends list and from an online search. The size helper
 * downloads a status's original picture so the tests can compare stored dimensions, such as
 * 800x600 uncropped against 320x240 after the crop.
 */
package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.BOB;
import static com.vellefen.sinaweibo.AppDriver.CAROL;
import static com.vellefen.sinaweibo.AppDriver.DAVE;
import static com.vellefen.sinaweibo.AppDriver.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Writing new statuses in the composer, with pictures, places and mentions. */
@RunWith(RobolectricTestRunner.class)
public class ComposerTest extends StatusTestBase {

	/**
	 * Fill colour for the generated test pictures; the assertions compare only picture sizes,
	 * never their pixels.
	 */
	private static final int SKY = Color.rgb(90, 160, 220);

	/**
	 * Runs before every test, so the gallery steps, which add pictures with addToMediaStore, have
	 * the driver's media store ready.
	 */
	@Before
	public void mediaStore() {
		app.mediaStore();
	}

	@Test
	public void postStatus() throws Exception {
		Activity main = home();
		app.click(R.id.index_plus);
		Activity composer = open(app.view(R.id.index_right_newblog));
		// Sending with an empty text must only show a toast and leave the composer open.
		app.click(R.id.newblog_ok);
		assertEquals("Please enter some text", app.toast());
		assertFalse(composer.isFinishing());
		app.type(R.id.newblog_edittext, "周末去爬山 #户外#");
		app.click(R.id.newblog_ok);
		assertTrue(composer.isFinishing());
		app.waitForToast("Sent");
		// The text in bob's friends timeline proves the status reached the server, not just the
		// local list.
		assertTrue(get(BOB, "/2/statuses/friends_timeline.json").contains("周末去爬山 #户外#"));
		app.back(main);
		app.pullDown(app.view(R.id.index_listview));
		app.waitFor(() -> app.shows("周末去爬山 #户外#"));
		// the same text again: the server refuses it and the post waits in the send queue
		hold(app.view(R.id.index_plus));
		app.type(R.id.newblog_edittext, "周末去爬山 #户外#");
		app.click(R.id.newblog_ok);
		ShadowNotificationManager nm = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		// The wait covers both the notification under id 1000001 and its auto-cancel flag before
		// the test opens its content intent.
		app.waitFor(() -> nm.getNotification(1000001) != null
				&& (nm.getNotification(1000001).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		app.launch(shadowOf(nm.getNotification(1000001).contentIntent).getSavedIntent());
		assertTrue(app.current instanceof WeiboSendQueueActivity);
		app.waitFor(() -> app.shows("周末去爬山 #户外#"));
		// Counting by split: one stored copy gives two pieces, so 2 - 1 = 1, which shows the
		// refused duplicate was not stored again. The text sits inside JSON with more after it, so
		// no trailing empty piece is dropped.
		assertEquals(1, get(ALICE, "/2/statuses/user_timeline.json?uid=1001").split("周末去爬山").length - 1);
	}

	@Test
	public void postWithPictures() throws Exception {
		Activity main = home();
		// the camera, from the "+" panel of the main screen
		app.click(R.id.index_plus);
		open(app.view(R.id.index_right_camera));
		// The intent sent outside the app carries the camera's output file in EXTRA_OUTPUT.
		Intent camera = outside();
		// Writes the picture where the camera would, then reports RESULT_OK with no data, as a
		// camera that saves to EXTRA_OUTPUT does.
		app.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600, SKY);
		shadowOf(app.current).receiveResult(camera, Activity.RESULT_OK, null);
		follow();
		assertTrue(app.view(R.id.newblog_news_show_image).isShown());
		assertEquals("Share picture", field(R.id.newblog_edittext));
		app.type(R.id.newblog_edittext, "雨后的彩虹");
		app.click(R.id.newblog_ok);
		app.waitForToast("Sent");
		assertTrue(latest().contains("雨后的彩虹"));
		// A camera picture is posted uncropped, so the server keeps its full 800x600.
		assertEquals("800x600", size(latest()));
		// the gallery, from the composer, then cropped to the middle
		app.back(main);
		// The 640x480 gallery picture is cropped to its middle, and the server then holds 320x240,
		// half of each side.
		Activity composer = cropGalleryPicture("窗外的云");
		app.click(R.id.newblog_show_image_finish);
		app.returnTo(composer);
		assertEquals("窗外的云", field(R.id.newblog_edittext));
		assertTrue(app.view(R.id.newblog_news_show_image).isShown());
		app.click(R.id.newblog_ok);
		app.waitForToast("Sent");
		assertTrue(latest().contains("窗外的云"));
		assertEquals("320x240", size(latest()));
	}

	@Test
	public void cropSelectionDraggedPastEdgeKeepsItsSize() throws Exception {
		home();
		Activity composer = cropGalleryPicture("窗边的云");
		// the selection, dragged by its middle far past the right edge, stops there whole
		View cut = ((ViewGroup) app.view(R.id.newblog_show_image_layout)).getChildAt(0);
		// Integer division before the float conversion puts the touch on the selection's centre
		// pixel.
		float x = cut.getWidth() / 2, y = cut.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		cut.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 1000-pixel move to the right goes far past the picture's right edge.
		cut.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 1000, y, 0));
		cut.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 1000, y, 0));
		app.click(R.id.newblog_show_image_finish);
		app.returnTo(composer);
		app.click(R.id.newblog_ok);
		app.waitForToast("Sent");
		assertTrue(latest().contains("窗边的云"));
		// The crop still measures 320x240, so the selection stopped at the edge without shrinking.
		assertEquals("320x240", size(latest()));
	}

	@Test
	public void postFromPlaces() throws Exception {
		Activity main = home();
		// no fix yet: the place list says so, and a search finds the place
		app.click(R.id.index_plus);
		Activity composer = open(app.view(R.id.index_right_location));
		follow();
		// With no last known location the place screen only reports that it found none; searching
		// still works.
		assertEquals("Could not find your location", app.toast());
		app.type(R.id.location_head_edittext, "图书馆");
		((EditText) app.view(R.id.location_head_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		app.waitFor(() -> app.shows("城市图书馆"));
		app.row("城市图书馆").performClick();
		app.returnTo(composer);
		assertEquals("I am at:#城市图书馆#", field(R.id.newblog_edittext));
		assertTrue(app.view(R.id.newblog_newsbar_location).isShown());
		app.type(R.id.newblog_edittext, field(R.id.newblog_edittext) + " 借了三本书");
		app.click(R.id.newblog_ok);
		app.waitForToast("Sent");
		assertTrue(latest().contains("\"text\":\"I am at:#城市图书馆# 借了三本书\""));
		// Without a fix the status carries the chosen place's coordinates.
		assertTrue(latest().contains("\"coordinates\":[39.914,116.41]"));
		// with a fix: the places nearby, from the composer's place button
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9088);
		here.setLongitude(116.3976);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		app.back(main);
		composer = hold(app.view(R.id.index_plus));
		open(app.view(R.id.newblog_news_address));
		app.waitFor(() -> app.shows("街角咖啡馆") && app.shows("城市图书馆"));
		app.row("街角咖啡馆").performClick();
		app.returnTo(composer);
		app.click(R.id.newblog_ok);
		app.waitForToast("Sent");
		assertTrue(latest().contains("\"text\":\"I am at:#街角咖啡馆#\""));
		// The status carries the chosen café's coordinates, not the fix's own 39.9088,116.3976.
		assertTrue(latest().contains("\"coordinates\":[39.9087,116.3975]"));
	}

	@Test
	public void mentionUsers() throws Exception {
		home();
		Activity composer = hold(app.view(R.id.index_plus));
		app.type(R.id.newblog_edittext, "今晚看电影 ");
		// a friend, from the list of those I follow
		open(app.view(R.id.newblog_news_at));
		// The right tab of the mention picker lists the users alice follows.
		app.click(R.id.newblog_search_choosebar_right);
		app.waitFor(() -> app.shows("carol") && app.shows("bob"));
		app.row("carol").performClick();
		app.returnTo(composer);
		// Each chosen user is appended as "@name " with a trailing space, after what was typed.
		assertEquals("今晚看电影 @carol ", field(R.id.newblog_edittext));
		// someone else, searched online; carol is now among the recent ones
		Activity picker = open(app.view(R.id.newblog_news_at));
		assertTrue(app.shows("carol"));
		app.type(R.id.newblog_search_edit, "bo");
		app.waitFor(() -> app.shows("bob"));
		// a new query drops the rows of the last one at once, and one that matches nobody lists nobody
		app.type(R.id.newblog_search_edit, "dav");
		assertFalse(app.shows("bob"));
		// Shows "@dav" and a hidden progress bar mean the query finished; bob must still be
		// absent.
		app.waitFor(() -> app.shows("@dav") && !app.view(R.id.newblog_mention_progressbar).isShown());
		assertFalse(app.shows("bob"));
		// The online search opens one more screen, so the return goes back through the picker and
		// then to the composer.
		open(app.find("Search users online"));
		app.waitFor(() -> app.shows("dave"));
		app.row("dave").performClick();
		app.returnTo(picker);
		app.returnTo(composer);
		assertEquals("今晚看电影 @carol @dave ", field(R.id.newblog_edittext));
		app.click(R.id.newblog_ok);
		app.waitForToast("Sent");
		// Both mentioned users see the status in their mentions, not only the one added last.
		assertTrue(get(DAVE, "/2/statuses/mentions.json").contains("今晚看电影 @carol @dave"));
		assertTrue(get(CAROL, "/2/statuses/mentions.json").contains("今晚看电影 @carol @dave"));
	}

	/** The composer with a text and a 640x480 picture from the gallery, on the picture's crop screen. */
	private Activity cropGalleryPicture(String text) throws Exception {
		// The composer starts from a long press on plus, with the text typed before the picture is
		// chosen.
		Activity composer = hold(app.view(R.id.index_plus));
		app.type(R.id.newblog_edittext, text);
		app.click(R.id.newblog_news_camera);
		open(app.view(R.id.newblog_camera_get));
		Intent gallery = outside();
		// The picture file goes in the app's cache directory, and addToMediaStore gives the
		// content address returned as the gallery's result.
		File cloud = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cloud.jpg");
		app.picture(cloud, 640, 480, SKY);
		shadowOf(app.current).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(app.addToMediaStore(cloud)));
		app.returnTo(composer);
		app.click(R.id.newblog_news_show_image);
		// Takes the cut action from the dialog shown for the attached picture, which leads to the
		// crop screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.cut).performClick();
		follow();
		app.click(R.id.crop_image);
		return composer;
	}

	/** The width and height of the original picture of the status on the server. */
	private static String size(String json) throws Exception {
		// The greedy leading .* makes the capture the last original_pic address in the JSON. If
		// there is none the text stays whole and new URL fails, so the test errors.
		BufferedImage img = ImageIO.read(new URL(json.replaceAll(".*\"original_pic\":\"([^\"]+)\".*", "$1")));
		return img.getWidth() + "x" + img.getHeight();
	}
}
