package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.BOB;
import static com.vellefen.sinaweibo.AppDriver.bytes;
import static com.vellefen.sinaweibo.AppDriver.post;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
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
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Pictures (its own JVM: the GIF that bob posts would stay in the app's statuses for the next test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureJobTest {

	@Rule
	public final AppDriver app = new AppDriver();

	@Test
	public void viewZoomAndSavePictures() throws Exception {
		Activity main = app.loginAlice();
		app.scrollToRow(R.id.index_listview, "@alice:在咖啡馆等"); // bob's repost of alice's picture
		app.shown(R.id.retweeted_index_weibo_content_image).performClick();
		app.follow();
		app.waitFor(() -> app.view(R.id.progress_bar).getVisibility() != View.VISIBLE);
		ImageView image = app.view(R.id.show_touchimage);
		// The 320 px wide screen asks for the wap320 size, which is smaller than the original.
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(Arrays.asList("Original"), app.texts());
		float fitted = scale(image);
		app.tap(image, 0);
		app.tap(image, 100);
		assertEquals(2 * fitted, scale(image), 0.01);

		app.click(R.id.newblog_show_image_cancel);
		app.waitFor(() -> app.texts().contains("Save"));
		assertEquals(800, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		app.sdCard(false);
		app.click(R.id.newblog_show_image_cancel);
		assertEquals(main.getString(R.string.unknown_SDCard), app.toast());
		File saved = new File(Constant.IMAGE_PATH, "latte.png");
		assertFalse(saved.exists());
		app.sdCard(true);
		app.click(R.id.newblog_show_image_cancel);
		assertArrayEquals(bytes(ALICE, "/large/latte.png"), Files.readAllBytes(saved.toPath()));
		app.current.finish();
		app.back(main);

		// Bob posts a GIF: it goes to the GIF view and can only be saved. (Robolectric's Movie decodes
		// nothing, so the view stays blank here.)
		byte[] gif = gif();
		upload(BOB, "动图来了", gif);
		app.click(R.id.tab_index_layout);
		app.scrollToRow(R.id.index_listview, "动图来了");
		app.shown(R.id.index_item_weibo_content_image).performClick();
		app.follow();
		app.waitFor(() -> app.view(R.id.progress_bar).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, app.view(R.id.show_gifview).getVisibility());
		assertEquals(View.GONE, app.view(R.id.show_touchimage).getVisibility());
		app.click(R.id.newblog_show_image_cancel);
		File[] saves = new File(Constant.IMAGE_PATH).listFiles((dir, name) -> name.endsWith(".gif"));
		assertArrayEquals(gif, Files.readAllBytes(saves[0].toPath()));
		app.tap(app.view(R.id.show_gifview), 0); // a tap on the GIF closes the viewer
		app.idleFor(400);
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
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"status\"\r\n\r\n" + text + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"a.gif\"\r\n\r\n").getBytes("UTF-8"));
		body.write(pic);
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		post(token, "/2/statuses/upload.json", "multipart/form-data; boundary=" + b, body.toByteArray());
	}
}
