package com.vellefen.sinaweibo.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.App;
import com.vellefen.sinaweibo.interfaces.IBaseActivity;
import com.vellefen.sinaweibo.theme.Theme;

/**
 * Base for the pages of the main screen. The subclasses fill the fields from their host and run
 * the init methods themselves, so the ones here do nothing.
 */
public abstract class BaseFragment extends Fragment implements IBaseActivity {

	protected LayoutInflater mInflater;
	protected Theme theme;
	protected App mApp;

	@Override
	public void initView() {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void initThemeResBacground() {
	}

	/**
	 * Called back by the tasks and controls when their data is ready.
	 */
	public void refresh(Object... param) {
	}

	public void startShowImageActivity(Intent intent) {
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.image_grow, 0);
	}
}
