package com.vellefen.sinaweibo.activity;

import static com.vellefen.sinaweibo.AppDriver.ALICE;
import static com.vellefen.sinaweibo.AppDriver.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.vellefen.sinaweibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Run from the start as alice. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest extends PeopleTestBase {

	/** Edit my nickname and description, then change my avatar from the gallery. */
	@Test
	public void editMyProfileAndAvatar() throws Exception {
		app.click(R.id.tab_material_layout);
		app.waitForText("Statuses: 2");
		// An empty nickname is left out: only the description changes.
		editProfile("", "咖啡和书");
		String me = get(ALICE, "/2/users/show.json?uid=1001");
		assertTrue(me, me.contains("\"screen_name\":\"alice\"") && me.contains("咖啡和书"));
		app.waitFor(() -> screen().startsWith("[alice,"));

		editProfile("alice_lin", "咖啡和书");
		assertTrue(get(ALICE, "/2/users/show.json?uid=1001").contains("\"screen_name\":\"alice_lin\""));
		app.waitForText("alice_lin");

		app.click(R.id.material_title_top);
		app.follow();
		app.click(R.id.material_avatar_mask);
		app.chooseItem(1);
		Intent pick = shadowOf(app.current).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888));
		shadowOf(app.current).receiveResult(pick, Activity.RESULT_OK, picked);
		app.waitForToast(R.string.update_ok);
		assertTrue(get(ALICE, "/2/users/show.json?uid=1001").contains("av1001"));
		ImageView avatar = app.view(R.id.material_avatar);
		assertEquals(180, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		// Back on the profile page, which reloads for the new avatar.
		app.click(R.id.back_button);
		assertEquals(Activity.RESULT_OK, shadowOf(app.current).getResultCode());
	}

	/** From the profile page: the profile details, Edit, the two fields, Done; back on the page. */
	private void editProfile(String nickname, String description) throws Exception {
		app.click(R.id.material_title_top);
		app.follow();
		app.click(R.id.done_button);
		app.type(R.id.nickname_edit, nickname);
		app.type(R.id.introduce_edit, description);
		app.click(R.id.done_button);
		app.waitFor(() -> app.current.isFinishing());
		app.returnTo(main);
	}
}
