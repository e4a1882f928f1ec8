package com.vellefen.sinaweibo.activity;

import android.content.Intent;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.asynctask.LogoAsyncTask;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.service.LogoIntentService;
import com.vellefen.sinaweibo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The splash screen the app starts with. It restores the stored account and goes on to the main
 * screen, or to the login screen when there is none.
 */
public class LogoActivity extends BaseActivity {

	public LogoActivity() {
		setLayoutResID(R.layout.weibo_logo);
		setTitleFlag(false);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initThemeResBacground() {
	}

	@Override
	public void initData() {
		startAppSetting();
		new LogoAsyncTask(this) {
			@Override
			protected void onPostRun(User result) {
				refresh(result != null ? 0 : 1);
			}

			@Override
			protected void onPostFail(Throwable result) {
				refresh(1);
			}
		}.execute();
	}

	/**
	 * The vendor settings are fetched at most once a day, and only when online. yyyy-MM-dd is fixed
	 * width, so string order is date order.
	 */
	private void startAppSetting() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (Utils.hasInternet(this) && today.compareTo(Utils.getBeforeDate(this)) > 0) {
			Intent intent = new Intent(this, LogoIntentService.class);
			intent.setAction("logo_appseting");
			startService(intent);
			Utils.setBeforeDate(this, today);
		}
	}

	/**
	 * @param param param[0] is 0 when a stored account was restored, 1 when there is none
	 */
	@Override
	public void refresh(Object... param) {
		int type = (Integer) param[0];
		Intent intent = new Intent(this, type == 0 ? MainFragmentActivity.class : LoginActivity.class);
		startActivity(intent);
		// The next screen slides in; a plain finish would play the slide-back over it.
		finishNoAni();
	}
}
