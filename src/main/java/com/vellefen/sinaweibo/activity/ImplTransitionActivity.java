package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.content.Intent;

import com.vellefen.sinaweibo.R;

/**
 * A plain Activity that slides in the screens it opens and slides out when it finishes. The
 * subclass sets up its window and content itself.
 */
public class ImplTransitionActivity extends Activity {

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
}
