package com.vellefen.sinaweibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Vertical, non-scrolling list for settings pages. setAdapter appends one row per adapter item;
 * each row gets its index as id, so a click listener can switch on v.getId(). It does not clear
 * first: callers removeAllViews() before setting an adapter again.
 */
public class CustomLinearLayout extends LinearLayout {

	private View.OnClickListener onClickListener;

	public CustomLinearLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			child.setId(i);
			child.setOnClickListener(onClickListener);
			addView(child);
		}
	}

	/**
	 * Kept for rows added later and applied to the rows already there.
	 */
	public void setOnclickLinstener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(onClickListener);
		}
	}
}
