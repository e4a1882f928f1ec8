package com.vellefen.sinaweibo.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A content view that slides aside to uncover the secondary menu behind it, on the right. The
 * uncovered menu is as wide as this view less the behind offset, so a strip of the content stays
 * in sight; a tap on that strip slides the content back.
 */
public class SlidingMenu extends ViewGroup {

	private static final int SHOW_CONTENT = 0;
	private static final int SHOW_SECONDARY_MENU = 2;

	private static final int DURATION = 250;

	private View mContent;
	private View mSecondaryMenu;

	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mSecondaryShadowDrawable;

	private int mState = SHOW_CONTENT;
	/** Left edge of the content; it changes while the slide runs. */
	private int mContentX;
	private final Scroller mScroller;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * The view on top. It is drawn last, so it covers the menus.
	 */
	public void setContent(View view) {
		if (mContent != null)
			removeView(mContent);
		mContent = view;
		addView(view);
	}

	public void setSecondaryMenu(View view) {
		if (mSecondaryMenu != null)
			removeView(mSecondaryMenu);
		mSecondaryMenu = view;
		view.setVisibility(View.INVISIBLE);
		addView(view, 0);
	}

	/**
	 * @param offset width in pixels of the content strip left in sight by an open menu
	 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	/** Shadow drawn at the right edge of the content while the secondary menu is open. */
	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void showSecondaryMenu() {
		slideTo(SHOW_SECONDARY_MENU);
	}

	public void showContent() {
		slideTo(SHOW_CONTENT);
	}

	/**
	 * True while the menu is open or opening.
	 */
	public boolean isMenuShowing() {
		return mState != SHOW_CONTENT;
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private int contentXFor(int state) {
		return state == SHOW_SECONDARY_MENU ? -getMenuWidth() : 0;
	}

	private void slideTo(int state) {
		if (mContent == null)
			return;
		// Closing hides the menu once the content covers it again (computeScroll).
		if (state == SHOW_SECONDARY_MENU && mSecondaryMenu != null)
			mSecondaryMenu.setVisibility(View.VISIBLE);
		mState = state;
		int target = contentXFor(state);
		mScroller.abortAnimation();
		mScroller.startScroll(mContentX, 0, target - mContentX, 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			moveContentTo(mScroller.getCurrX());
			if (!mScroller.isFinished()) {
				invalidate();
			} else if (mState == SHOW_CONTENT) {
				// Covered again: the menu takes no touches and needs no drawing.
				if (mSecondaryMenu != null && mSecondaryMenu.getVisibility() == View.VISIBLE)
					mSecondaryMenu.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void moveContentTo(int x) {
		mContentX = x;
		if (mContent != null)
			mContent.offsetLeftAndRight(x - mContent.getLeft());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = Math.max(0, width - mBehindOffset);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null)
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		if (mSecondaryMenu != null)
			mSecondaryMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = Math.max(0, width - mBehindOffset);
		if (mSecondaryMenu != null)
			mSecondaryMenu.layout(width - menuWidth, 0, width, height);
		// A new size (a rotation) moves an open content to the new menu edge at once.
		if (mScroller.isFinished())
			mContentX = contentXFor(mState);
		if (mContent != null)
			mContent.layout(mContentX, 0, mContentX + width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mContent == null || mShadowWidth <= 0)
			return;
		if (mContent.getLeft() < 0 && mSecondaryShadowDrawable != null) {
			int right = mContent.getRight();
			mSecondaryShadowDrawable.setBounds(right, 0, right + mShadowWidth, getHeight());
			mSecondaryShadowDrawable.draw(canvas);
		}
	}

	/**
	 * While the menu is open, touches on the content strip are taken here, so the content itself
	 * does not react to them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mState != SHOW_CONTENT && isOnContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == SHOW_CONTENT || !isOnContent(ev))
			return false;
		if (ev.getAction() == MotionEvent.ACTION_UP)
			showContent();
		return true;
	}

	private boolean isOnContent(MotionEvent ev) {
		return mContent != null && ev.getX() >= mContent.getLeft() && ev.getX() < mContent.getRight();
	}
}
