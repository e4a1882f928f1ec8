/*
 * Slides a front layout sideways by 59 dp to reveal or hide a layout behind it, toggled by each
 * pushRight call. Open or closed state lives in the static WeiboApplication.RightIsOpen, so it is
 * shared with other code that reads that flag. Both directions animate for 300 ms; because view
 * animations only move the drawing, the real position is set through layout margins, before the
 * animation when closing and after it when opening. The listener is called only when a close
 * animation ends.
 */
package com.vellefen.sinaweibo.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.interfaces.AnimationFinishListener;

public class PushLayout {

	private Context mContext;
	private RelativeLayout rootLayout;
	private RelativeLayout frontLayout;
	private RelativeLayout hiddenLayout;
	private AnimationFinishListener animationFinishListener;

	public PushLayout(Context context, RelativeLayout rootLayout,
			RelativeLayout frontLayout, RelativeLayout hiddenLayout) {
		this.frontLayout = frontLayout;
		this.hiddenLayout = hiddenLayout;
		this.rootLayout = rootLayout;
		this.mContext = context;
	}

	public void setAnimationFinishListener(AnimationFinishListener listener) {
		this.animationFinishListener = listener;
	}

	public void pushRight() {
		if (WeiboApplication.RightIsOpen) {
			WeiboApplication.RightIsOpen = false;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// Margins return to 0 before the animation, and the animation then starts 59 dp left
			// of there, so the layout appears to slide back from its open position.
			params.setMargins(0, 0, 0, 0);
			frontLayout.setLayoutParams(params);

			TranslateAnimation animation = new TranslateAnimation(
					-Utils.dip2px(mContext, 59f), 0, 0, 0);
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// The hidden layout is hidden only once the slide has finished, so it stays
					// visible while the front layout moves over it.
					hiddenLayout.setVisibility(View.INVISIBLE);
					if (animationFinishListener != null) {
						animationFinishListener.animationFinish();
					}
				}
			});
			frontLayout.startAnimation(animation);
		} else {
			WeiboApplication.RightIsOpen = true;
			// Raising the front layout makes it draw over the hidden layout during the slide.
			rootLayout.bringChildToFront(frontLayout);
			TranslateAnimation animation = new TranslateAnimation(0f,
					(float) -Utils.dip2px(mContext, 59f), 0,
					0);
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					// Negative left and positive right margins of 59 dp shift the layout left
					// while keeping its width, placing it where the animation ended.
					params.setMargins(-Utils.dip2px(mContext,
							59f), 0, Utils.dip2px(mContext,
							59f), 0);
					frontLayout.setLayoutParams(params);
					frontLayout.requestLayout();
					// Removes the animation's translation now that the margins hold the offset, so
					// the shift is not applied twice.
					frontLayout.clearAnimation();
				}
			});
			// Keeps the slid position drawn until onAnimationEnd replaces it with margins,
			// avoiding a jump back.
			animation.setFillAfter(true);
			frontLayout.startAnimation(animation);
			hiddenLayout.setVisibility(View.VISIBLE);
		}
	}

}
