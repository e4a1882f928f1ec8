package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.activity.ChannelAndMediaJobsTest.bytes;
import static com.vellefen.sinaweibo.activity.ChannelAndMediaJobsTest.row;
import static com.vellefen.sinaweibo.activity.ChannelAndMediaJobsTest.shown;
import static com.vellefen.sinaweibo.activity.ChannelAndMediaJobsTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.vellefen.sinaweibo.AppDriver;
import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.utils.Constant;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 28 (its own JVM: the GIF that bob posts would stay in the app's statuses for the next test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureJobTest {

	private AppDriver app = new AppDriver();

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void viewZoomAndSavePictures() throws Exception {
		Activity main = app.login("alice@example.com", "alice123", true);
		shadowOf(main).getNextStartedActivity(); // the help pages of the first start
		row(app, R.id.index_listview, "@alice:在咖啡馆等"); // bob's repost of alice's picture
		shown(main.getWindow().getDecorView(), R.id.retweeted_index_weibo_content_image).performClick();
		app.follow();
		app.waitFor(() -> app.view(R.id.progress_bar).getVisibility() != View.VISIBLE);
		ImageView image = app.view(R.id.show_touchimage);
		// The 320 px wide screen asks for the wap320 size, which is smaller than the original.
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(Arrays.asList("Original"), app.texts());
		float fitted = scale(image);
		tap(image, 0);
		tap(image, 100);
		assertEquals(2 * fitted, scale(image), 0.01);

		app.click(R.id.newblog_show_image_cancel);
		app.waitFor(() -> app.texts().contains("Save"));
		assertEquals(800, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app.click(R.id.newblog_show_image_cancel);
		assertEquals(main.getString(R.string.unknown_SDCard), ShadowToast.getTextOfLatestToast());
		File saved = new File(Constant.IMAGE_PATH, "latte.png");
		assertFalse(saved.exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.click(R.id.newblog_show_image_cancel);
		assertArrayEquals(bytes("/large/latte.png"), Files.readAllBytes(saved.toPath()));
		app.current.finish();
		app.current = main;

		// Bob posts a GIF: it goes to the GIF view and can only be saved. (Robolectric's Movie decodes
		// nothing, so the view stays blank here.)
		byte[] gif = gif();
		upload("2.00bob00000token", "动图来了", gif);
		app.click(R.id.tab_index_layout);
		row(app, R.id.index_listview, "动图来了");
		shown(main.getWindow().getDecorView(), R.id.index_item_weibo_content_image).performClick();
		app.follow();
		app.waitFor(() -> app.texts().contains("Save"));
		assertEquals(View.VISIBLE, app.view(R.id.show_gifview).getVisibility());
		assertEquals(View.GONE, app.view(R.id.show_touchimage).getVisibility());
		app.click(R.id.newblog_show_image_cancel);
		File[] saves = new File(Constant.IMAGE_PATH).listFiles((dir, name) -> name.endsWith(".gif"));
		assertArrayEquals(gif, Files.readAllBytes(saves[0].toPath()));
		tap(app.view(R.id.show_gifview), 0); // a tap on the GIF closes the viewer
		ChannelAndMediaJobsTest.idleFor(400);
		assertTrue(app.current.isFinishing());
	}

	private static float scale(ImageView image) {
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	private static byte[] gif() throws Exception {
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillOval(10, 5, 40, 30);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "gif", out);
		return out.toByteArray();
	}

	/** Posts a status with a picture as the token's user, straight on the server. */
	private static void upload(String token, String text, byte[] pic) throws Exception {
		String b = "t8boundary";
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vellefen.server") + "/2/statuses/upload.json").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "OAuth2 " + token);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"status\"\r\n\r\n" + text + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"a.gif\"\r\n\r\n").getBytes("UTF-8"));
		out.write(pic);
		out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}
}
