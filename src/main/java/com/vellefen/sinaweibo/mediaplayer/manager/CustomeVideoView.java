/*
 * A VideoView whose measured size can be pinned with setDimensions; otherwise onMeasure takes the
 * size that the parent's measure specs give.
 */
package com.vellefen.sinaweibo.mediaplayer.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class CustomeVideoView extends VideoView{
	/**
	 * Forced size is used only while forceSize is true; otherwise the view fills what the
	 * parent's spec allows.
	 */
	private int mForceHeight = 0;
    private int mForceWidth = 0;
    private boolean forceSize = false;
    public CustomeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setDimensions(int w, int h) {
    	forceSize = true;
    	mForceHeight = h;
        mForceWidth = w;
    }
	public boolean isForceSize() {
		return forceSize;
	}
	public void setForceSize(boolean forceSize) {
		this.forceSize = forceSize;
	}
	
	/**
	 * super.onMeasure runs first, then setMeasuredDimension overrides its result. When the size is
	 * not forced, getDefaultSize with 0 gives the spec size for AT_MOST and EXACTLY and 0 for
	 * UNSPECIFIED, and those values are also stored in the force fields.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("VELLEFEN", "onMeasure,flag :"+forceSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!forceSize) {
			mForceWidth = getDefaultSize(0, widthMeasureSpec);
			mForceHeight = getDefaultSize(0, heightMeasureSpec);
		}
        setMeasuredDimension(mForceWidth, mForceHeight);
    }
}
