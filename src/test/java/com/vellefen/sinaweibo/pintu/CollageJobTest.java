package com.vellefen.sinaweibo.pintu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.utils.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Job 8: pictures from the media store made into a template collage, a long strip and a free collage,
 * each saved and posted to the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobTest {

	private AppDriver app;
	private Activity picker;
	private Bitmap saved;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		hostChildActivities();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Four pictures in the camera folder of the media store.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		for (int i = 0; i < colours.length; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p" + i + ".jpg");
			file.getParentFile().mkdirs();
			Bitmap bitmap = Bitmap.createBitmap(400 + 100 * i, 300, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colours[i]);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		app.login("alice@example.com", "alice123", true);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void collagesAreSavedAndPosted() throws Exception {
		Activity main = app.current;
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the help pages opened on the first start stay unopened
		}
		// From the right panel: one picture alone is refused; two make a template collage.
		app.click(R.id.index_right_puzzle);
		Activity dispose = app.follow();
		openFolder();
		choose(0);
		clickText("Start");
		assertEquals("图片数量不能低于两张", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app.current).peekNextStartedActivity());
		choose(1);
		clickText("Start");
		app.follow();
		post(save(dispose, null), "Template collage");

		// From the composer: a long strip of three and a free collage of four.
		for (int n = 3; n <= 4; n++) {
			app.current = main;
			app.click(R.id.index_right_newblog);
			Activity composer = app.follow();
			reportFocus(composer);
			app.click(R.id.newblog_news_camera);
			app.click(R.id.newblog_jigsaw);
			dispose = app.follow();
			openFolder();
			choose(Arrays.copyOf(new int[] { 2, 0, 3, 1 }, n));
			clickText("Start");
			app.follow();
			app.click(n == 3 ? R.id.long_img : R.id.free_img);
			post(save(dispose, composer), n == 3 ? "Long strip" : "Free collage");
		}
	}

	/** From the dispose screen: the picker lists the folder of the pictures; opens it. */
	private void openFolder() throws Exception {
		picker = app.follow();
		app.waitFor(() -> ((AdapterView<?>) app.view(R.id.music_list)).getChildCount() > 0);
		((AdapterView<?>) app.view(R.id.music_list)).getChildAt(0).performClick();
		app.follow();
	}

	private void choose(int... positions) {
		AdapterView<?> grid = app.view(R.id.myGrid);
		for (int p : positions) {
			grid.performItemClick(grid.getChildAt(p), p, p);
		}
	}

	/**
	 * Saves the collage on screen: the picker hands the path of the saved JPEG to
	 * the dispose screen, which opens the composer (from the right panel) or returns to it.
	 */
	private Activity save(Activity dispose, Activity composer) throws Exception {
		clickText("Save");
		app.waitFor(() -> picker.isFinishing());
		String path = shadowOf(picker).getResultIntent().getStringExtra("picturePath");
		assertTrue(path.startsWith(Constant.IMAGE_PATH) && path.endsWith(".jpg"));
		saved = BitmapFactory.decodeFile(path);
		shadowOf(dispose).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		assertTrue(dispose.isFinishing());
		app.current = dispose;
		if (composer == null) {
			return app.follow();
		}
		shadowOf(composer).receiveResult(dispose.getIntent(), shadowOf(dispose).getResultCode(),
				shadowOf(dispose).getResultIntent());
		app.current = composer;
		return composer;
	}

	/** The composer shows the collage; its post reaches the server with the saved picture. */
	private void post(Activity composer, String text) throws Exception {
		assertEquals(View.VISIBLE, app.view(R.id.newblog_news_show_image).getVisibility());
		((EditText) app.view(R.id.newblog_edittext)).setText(text);
		reportFocus(composer);
		app.click(R.id.newblog_ok);
		JSONObject[] status = new JSONObject[1];
		app.waitFor(() -> {
			status[0] = new JSONObject(get("/2/statuses/user_timeline.json?uid=1001")).getJSONArray("statuses")
					.getJSONObject(0);
			return text.equals(status[0].getString("text"));
		});
		Bitmap posted = BitmapFactory.decodeStream(new URL(status[0].getString("original_pic")).openStream());
		assertEquals(saved.getWidth(), posted.getWidth());
		assertEquals(saved.getHeight(), posted.getHeight());
	}

	/** Robolectric's activity reports a focus of its own: the view that has the focus. */
	private static void reportFocus(Activity activity) {
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vellefen.server") + path).openConnection();
		c.setRequestProperty("Authorization", "OAuth2 2.00alice0000token");
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String body = in.next();
		in.close();
		return body;
	}

	private void clickText(String text) {
		View v = find(app.current.getWindow().getDecorView(), text);
		v.performClick();
		app.idle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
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

	/**
	 * Robolectric's ActivityThread has no system context, which the SDK-sandbox check of
	 * LocalActivityManager's launches reads; with that check off the collage tabs (an ActivityGroup) start.
	 */
	private static void hostChildActivities() throws Exception {
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) field.get(null));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		field.set(null, flags);
	}

	/** The device's media store as the collage reads it: image rows (_id, _data) and their files. */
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

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			for (int i = 0; i < paths.size(); i++) {
				cursor.addRow(new Object[] { i + 1, paths.get(i) });
			}
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(paths.get((int) ContentUris.parseId(uri) - 1)),
					ParcelFileDescriptor.MODE_READ_ONLY);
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
}
