package com.vellefen.sinaweibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the compose and detail screens. It reports its size changes, from which the
 * screens learn the height of the soft keyboard.
 */
public class NewBlogRelativelayout extends RelativeLayout {

	private OnResizeListener mListener;

	public NewBlogRelativelayout(Context context) {
		super(context);
	}

	public NewBlogRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewBlogRelativelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setResizeListener(OnResizeListener l) {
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
