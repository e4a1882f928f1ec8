/*
 * Keeps a page count and a zero-based current page; each setter stores its value and calls
 * invalidate, so onDraw repaints from them. Both dot colours come from the Theme once, at
 * construction, so a skin change shows only in a new view.
 */
package com.vellefen.sinaweibo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.theme.Theme;

/**
 * A row of dots, one per page, centred in the view; the current page's dot is highlighted.
 */
public class PageIndicatorView extends View {

	private int totalPage = 0;
	private int currentPage = 0;
	private Paint mPaint;
	private int dotColor;
	private int selectedDotColor;

	public PageIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		Theme theme = new Theme(context);
		dotColor = theme.getColorFromIdentifier(R.color.Channel_Dot_color);
		selectedDotColor = theme.getColorFromIdentifier(R.color.Channel_Dot_color_seleted);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		// When the count shrinks past the current page, the highlight returns to the first dot;
		// for example, page 4 with a new total of 3 becomes page 0.
		if (currentPage >= totalPage) {
			currentPage = 0;
		}
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	/**
	 * A wrap-content height is just enough for the dots.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 12 dp leaves room around a 6 dp dot; resolveSize still respects an exact or at-most
		// height from the parent.
		int height = (int) (12 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (totalPage <= 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float radius = 3 * density;
		float space = 10 * density;
		// This is the span between the first and last dot centres; with 5 pages at density 2 it is
		// 80, so in a 300-pixel-wide view the centres run from 110 to 190.
		float width = (totalPage - 1) * space;
		float x = (getWidth() - width) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < totalPage; i++) {
			mPaint.setColor(i == currentPage ? selectedDotColor : dotColor);
			canvas.drawCircle(x + i * space, y, radius, mPaint);
		}
	}
}
