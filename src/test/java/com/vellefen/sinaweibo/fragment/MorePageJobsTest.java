/*
 * Drives the More page end to end through the AppDriver rule inherited from MoreJobs: each test
 * logs in or starts the app, taps tabs and rows, follows the activity that was started, then
 * checks texts, toasts, dialogs, started intents and shared preferences. Robolectric only records
 * started services, so the tests take the recorded intent and run LogoIntentService on it by hand.
 * The server() helper reads WeiboServer's static store by reflection, both to see what the server
 * received and to change its seeded app settings between two service runs.
 */
package com.vellefen.sinaweibo.fragment;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.latestStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.net.Configuration;
import com.vellefen.sinaweibo.service.LogoIntentService;
import com.vellefen.sinaweibo.utils.Constant;
import com.vellefen.sinaweibo.utils.Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import server.WeiboServer;

/** From the More page: settings, feedback, the update prompt, first-use help, About and exit. */
@RunWith(RobolectricTestRunner.class)
public class MorePageJobsTest extends MoreJobs {

	/** The settings screen sets the timeline count and font size, and clears the 3 MB picture cache. */
	@Test
	public void settings() throws Exception {
		// Three files of 1024 * 1024 bytes in the image cache make the settings screen report 3M,
		// the label waited for below.
		new File(Constant.IMAGECACHE_PATH).mkdirs();
		for (int i = 0; i < 3; i++) {
			RandomAccessFile f = new RandomAccessFile(new File(Constant.IMAGECACHE_PATH, "pic" + i), "rw");
			// setLength grows the file to its size without writing any data.
			f.setLength(1024 * 1024);
			f.close();
		}
		app.loginAlice();
		app.click(R.id.tab_more_layout);
		app.click(R.id.more_setting_btn);
		app.follow();
		// waitFor lets pending work run until the cache size label reads 3M, rather than asserting
		// at once.
		app.waitFor(() -> app.texts().contains("Clear cache   (3M)"));
		((ViewGroup) app.view(R.id.set_index)).getChildAt(0).performClick();
		// Item 1 of the dialog opened by the first set_index row is the one the assertions below
		// expect to read back as 50 statuses per load.
		app.chooseItem(1);
		((ViewGroup) app.view(R.id.set_checknet)).getChildAt(0).performClick();
		// Item 2 of the font size dialog is expected to read Large.
		app.chooseItem(2);
		app.click(R.id.clean_cache);
		app.waitFor(() -> app.texts().contains("Clear cache   (0M)"));
		assertTrue(app.texts().toString().contains("Statuses per load, 50,"));
		assertTrue(app.texts().toString().contains("Font size, Large,"));
		// Checks that the choice was stored, not only shown, by reading it back with the current
		// activity as context.
		assertEquals(50, Utils.getTimelineNum(app.current));
		// Clearing the cache deletes the files themselves, so the folder lists none.
		assertEquals(0, new File(Constant.IMAGECACHE_PATH).list().length);
	}

	/** Feedback (composer type 9) goes to the feedback host; empty feedback is refused. */
	@Test
	public void feedback() throws Exception {
		app.loginAlice();
		// Row 2 of the admin list opens the composer for feedback.
		moreRow(R.id.admin, 2);
		app.follow();
		assertTrue(app.texts().contains("Feedback"));
		// Empty text gives a toast and sends nothing, which feedbacks() confirms as still empty.
		app.type(R.id.newblog_edittext, "");
		app.click(R.id.newblog_ok);
		assertEquals("Please enter some text", app.toast());
		assertTrue(feedbacks().isEmpty());
		app.type(R.id.newblog_edittext, "希望能加夜间模式");
		app.click(R.id.newblog_ok);
		// The composer finishes after a successful send, so waiting on that puts the toast and
		// server checks after the request.
		app.waitFor(() -> app.current.isFinishing());
		assertEquals("Sent", app.toast());
		assertEquals(1, feedbacks().size());
		Map<?, ?> sent = (Map<?, ?>) feedbacks().get(0);
		assertEquals("1001", sent.get("client_user_id"));
		// desc joins the app name, the account, the text and the device model and release as
		// Robolectric reports them.
		assertEquals("Vellefen.android @alice Feedback:希望能加夜间模式 | (Model:robolectric | Release:Android 15)", sent.get("desc"));
	}

	/** The start fetches the vendor settings (once a day); the More page then offers the update. */
	@Test
	@SuppressWarnings("unchecked")
	public void updatePrompt() throws Exception {
		// The start launches LogoIntentService with action logo_appseting; Robolectric records it
		// but does not run it.
		app.start();
		ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
		Intent setting = started.getNextStartedService();
		assertEquals("logo_appseting", setting.getAction());
		Robolectric.buildIntentService(LogoIntentService.class, setting).create().handleIntent();
		// With the server's seeded settings the service stores 1 under vellefen_update; the
		// default of 0 makes a missing key fail.
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("app_version_info", Context.MODE_PRIVATE).getInt("vellefen_update", 0));
		// A second start on the same day asks no more.
		app.start();
		// A null next service shows the second start on the same day asked nothing.
		assertNull(started.getNextStartedService());

		app.type(R.id.loginAccountInput, "alice@example.com");
		app.type(R.id.loginPasswordInput, "alice123");
		app.click(R.id.login);
		// The login screen finishes once the login succeeds, and follow then opens the main
		// screen.
		app.waitFor(() -> app.current.isFinishing());
		Activity main = app.follow();
		// The stored flag makes the main screen show the update badge; opening the More tab hides
		// it and shows the prompt.
		assertEquals(View.VISIBLE, app.view(R.id.update_msg).getVisibility());
		app.click(R.id.tab_more_layout);
		assertEquals(View.GONE, app.view(R.id.update_msg).getVisibility());
		assertEquals("Vellefen 1.1: drafts sync and new themes. Update now?", shadowOf(app.dialog()).getMessage());
		// The positive button opens the home page through ACTION_VIEW and finishes the main
		// screen.
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Configuration.VELLEFEN_HOME, browser.getDataString());
		assertTrue(main.isFinishing());

		// Once the server's current version is the one the app sends, its settings offer no update.
		Map<String, Object> current = (Map<String, Object>) ((Map<?, ?>) server("seed")).get("appsetting");
		// The map is the server's live seed, so giving it the app's own weicoversion and
		// subversion changes what the next run of the service fetches.
		current.put("weicoversion", RuntimeEnvironment.getApplication().getString(R.string.weicoversion));
		current.put("subversion", RuntimeEnvironment.getApplication().getString(R.string.subversion));
		Robolectric.buildIntentService(LogoIntentService.class, setting).create().handleIntent();
		// Here the default is 1, so the test passes only if the service wrote 0 itself.
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("app_version_info", Context.MODE_PRIVATE).getInt("vellefen_update", 1));
	}

	/** The first main screen opens the help; its last page posts the app's recommendation unless unticked. */
	@Test
	public void firstUseHelp() throws Exception {
		Activity main = app.login("alice@example.com", "alice123", true);
		Intent help = shadowOf(main).getNextStartedActivity();
		ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
		// startHelp clears recorded services first, so the null check below sees only this run of
		// the help.
		startHelp(help);
		// Unticking the box before tapping the image means the help finishes without starting the
		// logo_sendblog service.
		app.click(R.id.help_image_check);
		app.click(R.id.help_image);
		app.idleFor(20);
		assertTrue(app.current.isFinishing());
		assertNull(started.getNextStartedService());

		// The second run leaves the box ticked, so the same tap starts the post.
		startHelp(help);
		app.click(R.id.help_image);
		app.idleFor(20);
		Intent send = started.getNextStartedService();
		assertEquals("logo_sendblog", send.getAction());
		// Running the service on the recorded intent posts the recommendation, read back as
		// Alice's latest status.
		Robolectric.buildIntentService(LogoIntentService.class, send).create().handleIntent();
		JSONObject post = latestStatus(ALICE);
		assertEquals("I am using Vellefen, a new client for the microblog.", post.getString("text"));
	}

	/** About shows the version and leads to the home page and a recommendation; exit asks first. */
	@Test
	public void aboutAndExit() throws Exception {
		Activity main = app.loginAlice();
		// Row 1 of the admin list opens About; weiboFW opens the home page and weiboTJ the
		// recommendation composer.
		moreRow(R.id.admin, 1);
		app.follow();
		assertEquals("Version 1.0", ((TextView) app.view(R.id.app_versions)).getText().toString());
		assertTrue(app.texts().containsAll(List.of("About", "Vellefen", "Follow us", "Recommend to friends", "Visit our page")));
		app.click(R.id.weiboFW);
		assertEquals(Configuration.VELLEFEN_HOME, shadowOf(app.current).getNextStartedActivity().getDataString());
		app.click(R.id.weiboTJ);
		app.follow();
		assertTrue(app.texts().contains("Recommend Vellefen"));

		// follow moved app.current to the screens opened from About, and moreRow acts through app,
		// so it is pointed back at the main screen.
		app.current = main;
		moreRow(R.id.app_action, 1);
		assertEquals("Exit the app?", ((TextView) app.dialog().findViewById(R.id.dialog_title)).getText().toString());
		// The negative button of the exit dialog keeps the main screen alive; the positive one,
		// after a second tap on the row, finishes it.
		app.pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		moreRow(R.id.app_action, 1);
		app.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	/** Opens the help and swipes to its last page. */
	private void startHelp(Intent help) throws Exception {
		// Clears the services recorded by earlier runs of the help.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		app.launch(help);
		((ViewPager) app.view(R.id.weibohelp_vPager)).setCurrentItem(2);
		app.idle();
		assertTrue(app.texts().contains("Start now"));
	}

	/** What the feedback host received (the replacement server keeps it in memory and serves no list). */
	@SuppressWarnings("unchecked")
	private static List<Object> feedbacks() throws Exception {
		// The cast is unchecked; the test reads each item as a map of the fields the feedback host
		// stored.
		return (List<Object>) server("feedback");
	}

	/** A field of the replacement server's in-memory store. */
	private static Object server(String name) throws Exception {
		// The field is static, so it is read with get(null); an absent name throws
		// NoSuchFieldException.
		Field store = WeiboServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Object s = store.get(null);
		// The named field is looked up on the runtime class of the stored object, then opened with
		// setAccessible before it is read.
		Field f = s.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(s);
	}
}
