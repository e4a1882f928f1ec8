package com.vellefen.sinaweibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.interfaces.IBaseActivity;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.theme.SettingNotifier;

/**
 * FragmentActivity flavour of BaseActivity. The subclasses set their own content and run their
 * init methods themselves; this class only adds the setting listener and the slide transitions.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements IBaseActivity {

	protected SettingChangeListener onSettingChangeListener = new SettingChangeListener() {
		@Override
		public void onSettingChange(SettingChangeListener.UpdateType updateType) {
			doActivitySettingChange(updateType);
		}
	};

	/**
	 * The subclasses keep their own theme, so they restyle themselves here.
	 */
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingNotifier.getInstance().addObserver(onSettingChangeListener);
	}

	@Override
	protected void onDestroy() {
		SettingNotifier.getInstance().deleteObserver(onSettingChangeListener);
		super.onDestroy();
	}

	@Override
	public void initListener() {
	}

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

	public void startShowImageActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.image_grow, 0);
	}
}
