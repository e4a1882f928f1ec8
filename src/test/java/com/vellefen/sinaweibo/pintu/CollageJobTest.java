package com.vellefen.sinaweibo.pintu;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.latestStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.utils.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;

/**
 * Pictures from the media store made into a template collage, a long strip and a free collage,
 * each saved and posted to the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobTest {

	@Rule
	public final AppDriver app = new AppDriver();
	private Activity picker;
	private Bitmap saved;

	@Before
	public void setUp() throws Exception {
		hostChildActivities();
		app.sdCard(true);
		// Four pictures in the camera folder of the media store.
		app.mediaStore();
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		for (int i = 0; i < colours.length; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p" + i + ".jpg");
			app.picture(file, 400 + 100 * i, 300, colours[i]);
			app.addToMediaStore(file);
		}
		app.loginAlice();
	}

	@Test
	public void collagesAreSavedAndPosted() throws Exception {
		Activity main = app.current;
		// From the right panel: one picture alone is refused; two make a template collage.
		app.click(R.id.index_right_puzzle);
		Activity dispose = app.follow();
		openFolder();
		// the prompt offers what the picker takes: at most five
		assertTrue(app.shows("Choose 2 to 5 pictures"));
		choose(0);
		app.tap("Start");
		assertEquals("图片数量不能低于两张", app.toast());
		assertNull(shadowOf(app.current).peekNextStartedActivity());
		choose(1);
		app.tap("Start");
		app.follow();
		save(dispose, null);
		post("Template collage");

		// From the composer: a long strip of three and a free collage of four.
		for (int n = 3; n <= 4; n++) {
			app.current = main;
			app.click(R.id.index_right_newblog);
			Activity composer = app.follow();
			app.click(R.id.newblog_news_camera);
			app.click(R.id.newblog_jigsaw);
			dispose = app.follow();
			openFolder();
			choose(Arrays.copyOf(new int[] { 2, 0, 3, 1 }, n));
			app.tap("Start");
			app.follow();
			app.click(n == 3 ? R.id.long_img : R.id.free_img);
			save(dispose, composer);
			post(n == 3 ? "Long strip" : "Free collage");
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
	private void save(Activity dispose, Activity composer) throws Exception {
		app.tap("Save");
		app.waitFor(() -> picker.isFinishing());
		String path = shadowOf(picker).getResultIntent().getStringExtra("picturePath");
		assertTrue(path.startsWith(Constant.IMAGE_PATH) && path.endsWith(".jpg"));
		saved = BitmapFactory.decodeFile(path);
		app.current = picker;
		app.returnTo(dispose);
		assertTrue(dispose.isFinishing());
		if (composer == null) {
			app.follow();
		} else {
			app.returnTo(composer);
		}
	}

	/** The composer shows the collage; its post reaches the server with the saved picture. */
	private void post(String text) throws Exception {
		assertEquals(View.VISIBLE, app.view(R.id.newblog_news_show_image).getVisibility());
		app.type(R.id.newblog_edittext, text);
		app.click(R.id.newblog_ok);
		JSONObject[] status = new JSONObject[1];
		app.waitFor(() -> {
			status[0] = latestStatus(ALICE);
			return text.equals(status[0].getString("text"));
		});
		Bitmap posted = BitmapFactory.decodeStream(new URL(status[0].getString("original_pic")).openStream());
		assertEquals(saved.getWidth(), posted.getWidth());
		assertEquals(saved.getHeight(), posted.getHeight());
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
}
