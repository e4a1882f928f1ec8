package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.CAROL;
import static com.vellefen.sinaweibo.AppDriver.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Run from the start as alice: another user's profile and timeline. */
@RunWith(RobolectricTestRunner.class)
public class OthersProfileJobTest extends PeopleTestBase {

	/** Carol's profile and statuses from an @carol link, then a post that mentions her. */
	@Test
	public void othersProfileFromMention() throws Exception {
		app.waitForText("@carol 那本书看完了吗");
		tapLink("@carol");
		app.follow();
		app.waitForText("早上沿河跑了五公里");
		String carol = screen();
		assertTrue(carol, carol.contains("北京 东城区") && carol.contains("读书笔记") && !carol.contains("山顶的日落"));

		app.click(R.id.other_more);
		app.chooseItem(0);
		app.follow();
		EditText text = app.view(R.id.newblog_edittext);
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("@carol"));
		text.append(" 周末一起去书店？");
		app.click(R.id.newblog_ok);
		app.waitFor(() -> get(CAROL, "/2/statuses/mentions.json").contains("周末一起去书店"));
	}

	/** A long press on the line under carol's counts (a list header, no status) opens nothing and keeps her page. */
	@Test
	public void longPressOnProfileHeader() throws Exception {
		app.waitForText("@carol 那本书看完了吗");
		tapLink("@carol");
		app.follow();
		app.waitForText("早上沿河跑了五公里");
		View total = app.view(R.id.weibo_total);
		View list = app.view(R.id.others_material_listview);
		float x = list.getWidth() - 10, y = ((View) total.getParent()).getTop() + total.getTop() + total.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		app.idleFor(2000);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		app.idle();
		assertFalse(app.current.isFinishing());
		assertTrue(screen().contains("早上沿河跑了五公里"));
	}

	/** Carol's enlarged avatar still shows after her details screen is stopped and shown again. */
	@Test
	public void enlargedAvatarAfterStop() throws Exception {
		app.waitForText("@carol 那本书看完了吗");
		tapLink("@carol");
		app.follow();
		app.waitForText("早上沿河跑了五公里");
		app.click(R.id.other_material_avatar_mask);
		Activity detail = app.follow();
		app.click(R.id.material_avatar_mask);
		app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		new Instrumentation().callActivityOnStop(detail);
		app.back(detail);
		assertFalse(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.avatar)).getDrawable()).getBitmap().isRecycled());
	}
}
