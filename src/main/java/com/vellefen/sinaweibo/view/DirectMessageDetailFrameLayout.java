package com.vellefen.sinaweibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Content frame of the direct-message screen. It reports its size changes, from which the screen
 * learns the height of the soft keyboard.
 */
public class DirectMessageDetailFrameLayout extends FrameLayout {

	private OnResizeListener mListener;

	public DirectMessageDetailFrameLayout(Context context) {
		super(context);
	}

	public DirectMessageDetailFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DirectMessageDetailFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	}
}
