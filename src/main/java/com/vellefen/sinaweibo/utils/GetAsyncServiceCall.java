/*
 * Wraps an asynchronous service call so that a CustomListView's loading indicators run around it.
 * The type code picks the indicator: 0, 1 and 3 use the refresh header, 2 uses the load-more
 * footer, and -1 or a null list leaves the list alone. onPreRun and onPostFinished are final so
 * subclasses cannot skip this handling; extra pre-run work goes in onPreStart.
 */
package com.vellefen.sinaweibo.utils;

import android.app.Activity;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.fragment.BaseFragment;
import com.vellefen.sinaweibo.view.CustomListView;

import java.io.IOException;

public abstract class GetAsyncServiceCall<P, G, R> extends
		AsyncServiceCall<P, G, R> {

	protected final CustomListView customListView;
	private final int type;

	public GetAsyncServiceCall(Activity context, CustomListView customListView,
			int type) {
		super(context);
		this.customListView = customListView;
		this.type = type;
		// Only type 0 clears the inherited isNeedNet flag; other codes keep whatever the
		// superclass set.
		if (this.type == 0) {
			isNeedNet = false;
		}
	}

	public GetAsyncServiceCall(BaseFragment baseFragment,
			CustomListView customListView, int type) {
		this(baseFragment.getActivity(), customListView, type);
	}

	public GetAsyncServiceCall(BaseFragment baseFragment, int type) {
		this(baseFragment.getActivity(), null, type);
	}

	@Override
	protected void onPreStart() {
	}

	@Override
	protected final void onPreRun() {
		super.onPreRun();
		if (customListView != null && this.type != -1) {
			switch (this.type) {
			case 0:// 第一次加载
			case 1:// 下拉刷新
			case 3:// 双击刷新
				customListView.startRefresh();
				// Moves the list back to its first item as the refresh starts.
				customListView.setSelection(0);
				break;
			case 2:// 上拉刷新
				customListView.moreDataLoadStart();
			default:
				break;
			}
		}
		// Runs after the indicator has started, so subclass pre-run work sees the list already in
		// its loading state.
		onPreStart();
	}

	@Override
	protected final void onPostFinished() {
		super.onPostFinished();
		if (customListView != null && this.type != -1) {
			switch (this.type) {
			case 0:// 第一次加载
			case 1:// 下拉刷新
			case 3:// 双击刷新
				customListView.onRefreshComplete();
				break;
			case 2:// 上拉刷新
				customListView.moreDataloadComplete();
			default:
				break;
			}
		}
	}

	@Override
	protected void onPostFail(Throwable result) {
		super.onPostFail(result);
		// Only an IOException replaces the footer text with the no-internet message; other
		// failures get just the inherited handling.
		if (context != null && customListView != null && result != null
				&& result instanceof IOException) {
			customListView.mMoreText.setText(context
					.getString(com.vellefen.sinaweibo.R.string.no_internet));
		}
	}
}
