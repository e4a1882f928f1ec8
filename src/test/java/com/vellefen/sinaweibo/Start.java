package com.vellefen.sinaweibo;

import android.widget.EditText;

import com.vellefen.sinaweibo.app.WeiboApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the replacement server as a process of its own, launches the manifest's
 * launcher under Robolectric, prints what the screen shows and writes a screenshot of it. With -Daccount=... -Dpassword=... it also logs in
 * on the login screen and shows the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "server.WeiboServer", System.getProperty("port", "0")).start();
		AppDriver app = new AppDriver(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
		System.out.println("server: " + System.getProperty("vellefen.server"));
		app.start();
		show(app, "target/start-1.png");
		if (System.getProperty("account") != null && app.current.findViewById(R.id.loginAccountInput) != null) {
			((EditText) app.view(R.id.loginAccountInput)).setText(System.getProperty("account"));
			((EditText) app.view(R.id.loginPasswordInput)).setText(System.getProperty("password", ""));
			app.click(R.id.login);
			app.waitFor(() -> app.current.isFinishing() || WeiboApplication.errorCode != 0);
			app.follow();
			Thread.sleep(3000);
			show(app, "target/start-2.png");
		}
		server.destroy();
	}

	private static void show(AppDriver app, String png) throws Exception {
		app.idle();
		System.out.println("== " + app.current.getClass().getSimpleName());
		for (String text : app.texts()) {
			System.out.println(text);
		}
		app.screenshot(png);
		System.out.println("screenshot: " + png);
	}
}
