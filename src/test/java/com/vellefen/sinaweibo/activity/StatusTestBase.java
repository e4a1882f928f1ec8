package com.vellefen.sinaweibo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.AppDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers for the status jobs: a person's taps, long presses, pulls and typing on the screens the app opens, and a
 * look at the replacement server. A tall screen keeps whole lists in view.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class StatusTestBase {

	static final String ALICE = "2.00alice0000token";
	static final String BOB = "2.00bob00000token";

	protected final AppDriver app = new AppDriver();

	/** The device has its SD card in. */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		app.stop();
	}

	/** Logs alice in and waits for her home timeline. */
	protected Activity home() throws Exception {
		Activity main = app.login("alice@example.com", "alice123", true);
		app.waitFor(() -> find("马上到 //@alice: 在咖啡馆等 @bob #咖啡#") != null);
		return main;
	}

	/** Taps the view and opens the screen that it starts. */
	protected Activity open(View v) throws Exception {
		forget();
		v.performClick();
		app.idle();
		return follow();
	}

	/** Long-presses the view and opens the screen that it starts. */
	protected Activity hold(View v) throws Exception {
		forget();
		v.performLongClick();
		app.idle();
		return follow();
	}

	/** Drops the screens started earlier (e.g. the help pages at the first start), so the tap's own one opens. */
	protected void forget() {
		while (shadowOf(app.current).getNextStartedActivity() != null) {
		}
	}

	/** Opens the screen that the current one started; the caller is paused meanwhile. */
	protected Activity follow() throws Exception {
		new Instrumentation().callActivityOnPause(app.current);
		app.follow();
		focus();
		return app.current;
	}

	/** Leaves the finished screen for the caller, which gets the result. */
	protected void back(Activity caller) {
		Activity done = app.current;
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		resume(caller);
	}

	/** Comes back to the screen below. */
	protected void resume(Activity below) {
		app.current = below;
		new Instrumentation().callActivityOnResume(below);
		app.idle();
	}

	/** Robolectric keeps the activity's focused view apart from the window's: hands it over. */
	protected void focus() {
		shadowOf(app.current).setCurrentFocus(app.current.getWindow().getCurrentFocus());
	}

	/** The intent for another app (camera, gallery) that the screen started for a result. */
	protected Intent outside() {
		shadowOf(app.current).getNextStartedActivity();
		return shadowOf(app.current).getNextStartedActivityForResult().intent;
	}

	/** Taps the field and types the text into it (the cursor stays at the end). */
	protected void type(int id, String text) {
		app.click(id);
		EditText e = app.view(id);
		e.requestFocus();
		focus();
		e.setText(text);
		e.setSelection(text.length());
	}

	protected String field(int id) {
		return ((EditText) app.view(id)).getText().toString();
	}

	/** The text of the latest toast, also of those drawn in the skin. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return "";
		}
		return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	protected void waitToast(String text) throws Exception {
		app.waitFor(() -> toast().equals(text));
		ShadowToast.reset();
	}

	/** The visible text (not an input field) that is the given text, else one that contains it. */
	protected TextView find(String text) {
		TextView v = find(app.current.getWindow().getDecorView(), text, true);
		return v != null ? v : find(app.current.getWindow().getDecorView(), text, false);
	}

	private static TextView find(View v, String text, boolean exact) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && !(v instanceof EditText)) {
			String shown = ((TextView) v).getText().toString();
			if (exact ? shown.equals(text) : shown.contains(text)) {
				return (TextView) v;
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected boolean shows(String text) {
		return find(text) != null;
	}

	/** The tappable row that shows the text. */
	protected View row(String text) {
		View v = find(text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The list row (a child of the list) that shows the text. */
	protected View item(String text) {
		View v = find(text);
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Presses the list row until the list takes it as a long press. */
	protected void longPress(String text) {
		View row = item(text);
		AbsListView list = (AbsListView) row.getParent();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		app.idle();
	}

	/** Pulls the list down from its top and lets go. */
	protected void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 610; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
		app.idle();
	}

	/** Writes a JPEG of the size, as a camera would. */
	protected static void picture(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(Color.rgb(90, 160, 220));
		FileOutputStream o = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		o.close();
	}

	/** GET on the replacement server as the account with the token. */
	protected static String get(String path, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vellefen.server") + path).openConnection();
		c.setRequestProperty("Authorization", "OAuth2 " + token);
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Alice's latest status on the server. */
	protected static String latest() throws Exception {
		return get("/2/statuses/user_timeline.json?uid=1001&count=1", ALICE);
	}
}
