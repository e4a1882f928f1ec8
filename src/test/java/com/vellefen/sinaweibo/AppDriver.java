package com.vellefen.sinaweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.WeiboServer;

/**
 * Drives the app under Robolectric as a person would: starts the replacement server, follows the activities that the
 * app starts, waits for its background work, reads what the screen shows and taps, types and pulls on it. As a JUnit
 * rule (`@Rule public final AppDriver app = new AppDriver();`) it stops the server after each test.
 */
public class AppDriver extends ExternalResource {

	/** The tokens of the seeded accounts, for asking the replacement server directly. */
	public static final String ALICE = "2.00alice0000token", BOB = "2.00bob00000token", CAROL = "2.00carol0000token",
			DAVE = "2.00dave00000token";

	public Activity current;

	public AppDriver() {
		System.setProperty("vellefen.server", WeiboServer.start(Integer.getInteger("port", 0)));
	}

	/** Points the app at a server that runs elsewhere (the start command runs it as a process of its own). */
	public AppDriver(String server) {
		System.setProperty("vellefen.server", server);
	}

	@Override
	protected void after() {
		stop();
	}

	public void stop() {
		WeiboServer.stop();
	}

	/** Launches the manifest's launcher and follows it to the screen that it opens. */
	public <T extends Activity> T start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(current).peekNextStartedActivity() != null || current.isFinishing();
			}
		});
		return follow();
	}

	/** From the start, logs in on the login screen with the "remember me" box as given; returns the main screen. */
	public <T extends Activity> T login(String account, String password, boolean remember) throws Exception {
		start();
		((EditText) view(R.id.loginAccountInput)).setText(account);
		((EditText) view(R.id.loginPasswordInput)).setText(password);
		((CheckBox) view(R.id.auto_login)).setChecked(!remember);
		click(R.id.auto_login);
		click(R.id.login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(current).peekNextStartedActivity() != null;
			}
		});
		return follow();
	}

	/** Logs alice in (remembered) and drops the help pages that the first main screen opens; returns the main screen. */
	public <T extends Activity> T loginAlice() throws Exception {
		T main = login("alice@example.com", "alice123", true);
		forget();
		return main;
	}

	/** Opens the activity of the intent, with the focus where its window puts it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		current = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		reportFocus();
		return (T) current;
	}

	/** Opens the activity that the current one started last, if any; returns the one on screen. */
	public <T extends Activity> T follow() throws Exception {
		Intent next = shadowOf(current).getNextStartedActivity();
		shadowOf(current).clearNextStartedActivities();
		if (next == null) {
			return (T) current;
		}
		return launch(next);
	}

	/** Drops the screens started and not opened (e.g. the help pages of the first start). */
	public void forget() {
		shadowOf(current).clearNextStartedActivities();
	}

	/** Goes back to a screen that is still open (Robolectric keeps it as it was); a paused one resumes. */
	public void back(Activity to) {
		current = to;
		if (!to.isResumed()) {
			new Instrumentation().callActivityOnResume(to);
		}
		idle();
	}

	/** Leaves the finished screen for its caller, which gets the result and shows again. */
	public void returnTo(Activity caller) {
		Activity done = current;
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		back(caller);
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 45000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the screen shows " + texts());
			}
			Thread.sleep(20);
		}
	}

	/** Waits until a visible text contains the text. */
	public void waitForText(String text) throws Exception {
		waitFor(() -> texts().toString().contains(text));
	}

	/** Waits for the toast with the text, then forgets the toasts shown so far. */
	public void waitForToast(String text) throws Exception {
		waitFor(() -> toast().equals(text));
		ShadowToast.reset();
	}

	public void waitForToast(int resId) throws Exception {
		waitForToast(current.getString(resId));
	}

	/** The text of the latest toast, also of one drawn in the skin; "" if none. */
	public String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return "";
		}
		return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper as the time passes. */
	public void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public <T extends View> T view(int id) {
		return (T) current.findViewById(id);
	}

	public void click(int id) {
		view(id).performClick();
		idle();
	}

	/** Robolectric answers getCurrentFocus() from its shadow, not from the window: tells it the window's focused view. */
	public void reportFocus() {
		shadowOf(current).setCurrentFocus(current.getWindow().getDecorView().findFocus());
	}

	/** Taps into the box, which takes the focus. */
	public EditText tapInto(int id) {
		click(id);
		EditText box = view(id);
		box.requestFocus();
		shadowOf(current).setCurrentFocus(box);
		return box;
	}

	/** Taps into the box and types the text (the cursor stays at its end). */
	public void type(int id, String text) {
		EditText box = tapInto(id);
		box.setText(text);
		box.setSelection(text.length());
		idle();
	}

	/** The texts of the visible views of the current window. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(current.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The visible text (not an input box) that is the given text, else one that contains it; null if none. */
	public TextView find(String text) {
		View root = current.getWindow().getDecorView();
		View v = first(root, x -> x instanceof TextView && !(x instanceof EditText) && ((TextView) x).getText().toString().equals(text));
		if (v == null) {
			v = first(root, x -> x instanceof TextView && !(x instanceof EditText) && ((TextView) x).getText().toString().contains(text));
		}
		return (TextView) v;
	}

	public boolean shows(String text) {
		return find(text) != null;
	}

	/** The first visible view with the id (findViewById also finds hidden ones). */
	public View shown(int id) {
		return first(current.getWindow().getDecorView(), v -> v.getId() == id);
	}

	private static View first(View v, Predicate<View> which) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (which.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = first(((ViewGroup) v).getChildAt(i), which);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The view nearest around the visible text that takes taps (e.g. its row). */
	public View row(String text) {
		View v = find(text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The list row (a child of the list) that shows the text. */
	public View item(String text) {
		View v = find(text);
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the visible text as a person does: the nearest view around it that takes taps, or its list row. */
	public void tap(String text) {
		View v = find(text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on " + texts());
		}
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView && !c.hasOnClickListeners()) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				break;
			}
			if (c.hasOnClickListeners()) {
				c.performClick();
				break;
			}
		}
		idle();
	}

	/** A tap in the lower middle of the view (clear of its buttons), at the given time from now. */
	public void tap(View v, long at) {
		long t = SystemClock.uptimeMillis() + at;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() * 3 / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() * 3 / 4, 0));
	}

	/** Presses the list row that shows the text until the list takes it as a long press. */
	public void longPress(String text) {
		// Each long press here opens a menu; a list that a late load lays out again drops the press, so it is pressed again.
		AlertDialog before = dialog();
		for (int tries = 0; tries < 3 && dialog() == before; tries++) {
			View row = item(text);
			AbsListView list = (AbsListView) row.getParent();
			float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			idleFor(2000);
			list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
			idle();
		}
	}

	/** Pulls the list down from its top and lets it go, as a person refreshes it. */
	public void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 610; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
		idle();
	}

	/** Scrolls the list until a text starting with the prefix is on screen; returns its view. */
	public TextView scrollToRow(int list, String prefix) {
		ListView lv = view(list);
		for (int i = 0; i < lv.getCount(); i++) {
			lv.setSelection(i);
			idleFor(100);
			for (String text : texts()) {
				if (text.startsWith(prefix)) {
					return (TextView) first(lv, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
				}
			}
		}
		throw new AssertionError(prefix);
	}

	public AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks the item of the list of the dialog on screen. */
	public void chooseItem(int index) {
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	public void pressDialogButton(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Puts the SD card in or takes it out. */
	public void sdCard(boolean mounted) {
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	/** Writes a JPEG of the size in one colour, as a camera would. */
	public void picture(File file, int width, int height, int colour) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		FileOutputStream o = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		o.close();
	}

	/** Puts the stand-in for the device's media store in place (Robolectric has none). */
	public void mediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** Adds the picture to the media store, as the device's scanner does; returns its address there. */
	public Uri addToMediaStore(File picture) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, picture.getPath());
		return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * The device's media store as the app reads it: image rows (_id, _data) and their files; a file that the camera is
	 * to write is scanned as itself (it keeps its own address).
	 */
	public static class MediaStoreProvider extends ContentProvider {
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			return ContentUris.withAppendedId(uri, paths.size());
		}

		/** All pictures, or the one whose id ends the address. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			String last = uri.getLastPathSegment();
			for (int i = 0; i < paths.size(); i++) {
				if (!last.matches("\\d+") || Integer.parseInt(last) == i + 1) {
					cursor.addRow(new Object[] { i + 1, paths.get(i) });
				}
			}
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(paths.get((int) ContentUris.parseId(uri) - 1)),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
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

	/** GETs the path (e.g. "/2/favorites.json") from the replacement server as the token's account; the body, also of an error. */
	public static String get(String token, String path) throws Exception {
		return new String(bytes(token, path), StandardCharsets.UTF_8);
	}

	public static byte[] bytes(String token, String path) throws Exception {
		return read(connect(token, path));
	}

	/** POSTs the form (URL-encoded) to the replacement server as the token's account, which must take it. */
	public static void post(String token, String path, String form) throws Exception {
		post(token, path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POSTs the body as the token's account, which must take it. The answer is left unread, so the connection is not
	 * kept for reuse (with it kept, the home timeline often missed a status just uploaded in PictureJobTest).
	 */
	public static void post(String token, String path, String type, byte[] body) throws Exception {
		HttpURLConnection c = connect(token, path);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		assertEquals(path, 200, c.getResponseCode());
	}

	/** The latest status of the token's account on the replacement server. */
	public static JSONObject latestStatus(String token) throws Exception {
		return new JSONObject(get(token, "/2/statuses/user_timeline.json")).getJSONArray("statuses").getJSONObject(0);
	}

	public static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static HttpURLConnection connect(String token, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vellefen.server") + path).openConnection();
		c.setRequestProperty("Authorization", "OAuth2 " + token);
		return c;
	}

	private static byte[] read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in.readAllBytes();
		}
	}

	public void screenshot(String file) throws Exception {
		View root = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
