/*
 * Clickable text span that reports a tapped TextView's tag as an int position to a listener and
 * draws no underline.
 */
package com.vellefen.sinaweibo.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class TextViewClickableSpan extends ClickableSpan {

	private TextViewSpanClickListener mSpanClickListener;
	
	public TextViewClickableSpan(TextViewSpanClickListener listener) {
		this.mSpanClickListener = listener;
	}
	@Override
	public void onClick(View view) {
		// The view's tag must be an Integer, and a null tag fails on unboxing. With no listener,
		// clicks are ignored.
		if ((view instanceof TextView) && null != mSpanClickListener) {
			mSpanClickListener.onSpanClick((Integer) view.getTag());
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);//去除连接下划线
	}
	
	public interface TextViewSpanClickListener {
		public void onSpanClick(int position);
	}
}
