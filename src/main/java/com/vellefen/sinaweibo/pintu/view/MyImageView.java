/*
 * ImageView that takes the full width it is offered and sets its height from the drawable's aspect
 * ratio. A width of 1080 with an 800x1200 drawable measures 1080x1620.
 */
package com.vellefen.sinaweibo.pintu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 长图拼接中的一张图：宽度占满，高度按图片的宽高比
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without a drawable size or a width, the normal ImageView measuring is used.
		if (d == null || d.getIntrinsicWidth() <= 0 || width == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
