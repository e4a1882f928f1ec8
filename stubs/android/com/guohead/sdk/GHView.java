/*
 * Stand-in for the ad view of the closed GuoHead ad SDK, which can't be had. It keeps only the
 * members the app calls: it is an empty frame that never loads an ad, and a load reports failure
 * to the failed-listener if one is set.
 */
package com.guohead.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GHView extends FrameLayout {

	private OnAdFailedListener onAdFailedListener;

	public GHView(Context context) {
		super(context);
	}

	public GHView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GHView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** No ad can be loaded; the view stays empty. */
	public void startLoadAd() {
		if (onAdFailedListener != null) {
			onAdFailedListener.OnAdFailed(this);
		}
	}

	public void destroy() {
		onAdFailedListener = null;
	}

	public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
	}

	public void setOnAdClickedListener(OnAdClickedListener listener) {
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		onAdFailedListener = listener;
	}

	public void setOnAdClosedListener(OnAdClosedListener listener) {
	}

	public interface OnAdWillLoadListener {
		public void OnAdWillLoad(GHView adView);
	}

	public interface OnAdLoadedListener {
		public void OnAdLoaded(GHView adView);
	}

	public interface OnAdClickedListener {
		public void OnAdClicked(GHView adView);
	}

	public interface OnAdFailedListener {
		public void OnAdFailed(GHView adView);
	}

	public interface OnAdClosedListener {
		public void OnAdClosed(GHView adView);
	}
}
