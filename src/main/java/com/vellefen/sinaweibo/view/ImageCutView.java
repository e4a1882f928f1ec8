/*
 * Interactive crop selector: startImageView fits a bitmap inside the view at its own aspect ratio
 * and places a selection rectangle over it. Touches drag the whole selection or one of its four
 * corner handles, clamped to the drawn image and to a minimum side of theMinZoom. onDraw paints
 * the bitmap, a translucent mask outside the selection and red corner squares, and a background
 * thread calls postInvalidate every 100 ms while the view is attached. Callers map the selection
 * back to bitmap pixels through rateToDraw, for example bitmap x = (startX - drawX) / rateToDraw.
 */
package com.vellefen.sinaweibo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ImageCutView extends View implements Runnable {

	/**
	 * Rectangle, in view pixels, where the fitted bitmap is drawn.
	 */
	public  float drawW = 0;
	public  float drawH = 0;
	public  float drawX = 0;
	public  float drawY = 0;
	/**
	 * Selection size and corners in view pixels; start is the top-left corner and end the
	 * bottom-right.
	 */
	public  float width = 0;
	public  float height = 0;
	public  float startX = 0;
	public  float startY = 0;
	public  float endX = 0;
	public  float endY = 0;
	/**
	 * Touch point of the previous event; reset after each move so every move applies only the
	 * delta since the last one.
	 */
	public  float downX = 0;
	public  float downY = 0;
	public  float moveX = 0;
	public  float moveY = 0;
	private static boolean isInit = false;
	private static boolean isMove = false;
	private static float scaleX = 1;
	private static float scaleY = 1;
	/**
	 * Side of each corner handle and minimum selection side, both in view pixels.
	 */
	private static final float theSizeOfDragRect = 40, theMinZoom = 80;
	private static Matrix mMatrix = new Matrix();
	private Paint mPaintOfMask = null;
	private Paint mPaintOfDragRect = null;
	private Bitmap mBitImage = null;
	private MoveState stateOfMove = MoveState.Center;
	private ZoomState stateOfZoom = ZoomState.NoneZoom;
	private Bitmap bmTemp = null;
	/**
	 * View pixels per bitmap pixel, set by the fit in startImageView.
	 */
	double rateToDraw;
	private boolean isCalculate = false;
	/**
	 * Repaint loop; startRepaint replaces it and detaching drops it.
	 */
	private Thread mRepaintThread = null;

	public ImageCutView(Context context) {
		super(context);
		isInit = false;
		isMove = false;
		// Mask is black and handles red, both at alpha 80 of 255, so the image stays visible
		// beneath.
		mPaintOfMask = new Paint();
		mPaintOfDragRect = new Paint();
		mPaintOfMask.setColor(Color.BLACK);
		mPaintOfMask.setAlpha(80);
		mPaintOfDragRect.setColor(Color.RED);
		mPaintOfDragRect.setAlpha(80);
	}

	/**
	 * Call only after layout, since the fit ratios divide by the view's size. When isSet, sX, sY,
	 * w and h are in bitmap pixels. Otherwise the selection is centred at half the drawn size.
	 * Each call replaces the repaint thread.
	 */
	public void startImageView(Bitmap bitmap, float sX, float sY, float w,
			float h, boolean isSet) {

		mBitImage = bitmap;
		// A view 1080x1920 (ratio 0.5625) with a 1000x1000 bitmap (ratio 1) takes the else branch:
		// rateToDraw 1.08, drawn 1080x1080 at drawY 420.
		double rateScreen = 1.0 * getWidth() / getHeight();
		double rateBitMap = 1.0 * mBitImage.getWidth() / mBitImage.getHeight();

		if (rateScreen > rateBitMap)// 以高为基准缩放
		{
			rateToDraw = 1.0 * getHeight() / mBitImage.getHeight();
			stateOfZoom = ZoomState.HorizontalZoom;
			drawW = (float) (mBitImage.getWidth() * rateToDraw);
			drawH = getHeight();
			drawX = (getWidth() - drawW) / 2;
			drawY = 0;
		} else {
			rateToDraw = 1.0 * getWidth() / mBitImage.getWidth();
			stateOfZoom = ZoomState.VerticalZoom;
			drawW = getWidth();
			drawH = (float) (mBitImage.getHeight() * rateToDraw);
			drawX = 0;
			drawY = (getHeight() - drawH) / 2;
		}

		if (isSet) {
			startX = (float) (drawX + sX * rateToDraw);
			startY = (float) (drawY + sY * rateToDraw);
			width = (float) (w * rateToDraw);
			height = (float) (h * rateToDraw);
			endX = startX + width;
			endY = startY + height;
		} else {
			// Default selection is half the drawn size, centred: in the 1080x1080 example, 540x540
			// at (270, 690).
			width = drawW / 2;
			height = drawH / 2;
			startX = (drawX + drawW / 2) - width / 2;
			startY = (drawY + drawH / 2) - height / 2;
			endX = startX + width;
			endY = startY + height;
		}

		startRepaint();
		invalidate();
	}

	/**
	 * Interrupts the previous loop before starting another, so repeated calls do not stack
	 * threads.
	 */
	private void startRepaint() {
		if (mRepaintThread != null) {
			mRepaintThread.interrupt();
		}
		mRepaintThread = new Thread(this);
		mRepaintThread.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mBitImage != null) {
			startRepaint();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mRepaintThread != null) {
			mRepaintThread.interrupt();
			mRepaintThread = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitImage == null || mBitImage.isRecycled()) {
			return;
		}
		canvas.drawColor(Color.argb(0, 38, 38, 38));
		drawImage(canvas, mBitImage, (int) drawX, (int) drawY, (int) drawW,
				(int) drawH, 0, 0);
		drawMask(canvas, mBitImage, mPaintOfMask, mPaintOfDragRect, startX,
				startY, endX, endY, drawX, drawY, drawW, drawH);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
			isMove = true;
			// Corners are tested before the interior because the handles lie inside the selection;
			// a touch outside it clears isMove so moves are ignored until the next down.
			if (x > startX && x < (startX + theSizeOfDragRect)
					&& y > startY && y < (startY + theSizeOfDragRect)) {
				stateOfMove = MoveState.LeftTop;
			} else if (x > (endX - theSizeOfDragRect) && x < endX
					&& y > startY && y < (startY + theSizeOfDragRect)) {
				stateOfMove = MoveState.RightTop;
			} else if (x > startX && x < (startX + theSizeOfDragRect)
					&& y > (endY - theSizeOfDragRect) && y < endY) {
				stateOfMove = MoveState.LeftBottom;
			} else if (x > (endX - theSizeOfDragRect) && x < endX
					&& y > (endY - theSizeOfDragRect) && y < endY) {
				stateOfMove = MoveState.RightBottom;
			} else if (x > startX && x < endX && y > startY && y < endY) {
				stateOfMove = MoveState.Center;
			} else {
				isMove = false;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE && isMove) {
			moveX = x;
			moveY = y;

			float moveW = moveX - downX;
			float moveH = moveY - downY;
			if (stateOfMove == MoveState.Center) {
				// A whole-selection move clamps the delta so no edge leaves the image: with drawX
				// 0, drawW 1080 and endX 810, a delta of 400 becomes 270.
				moveW = Math.max(drawX - startX, Math.min(moveW, drawX + drawW - endX));
				moveH = Math.max(drawY - startY, Math.min(moveH, drawY + drawH - endY));
				startX += moveW;
				startY += moveH;
				endX += moveW;
				endY += moveH;
			} else if (stateOfMove == MoveState.LeftTop) {
				startX += moveW;
				startY += moveH;
			} else if (stateOfMove == MoveState.RightBottom) {
				endX += moveW;
				endY += moveH;
			} else if (stateOfMove == MoveState.RightTop) {
				endX += moveW;
				startY += moveH;
			} else if (stateOfMove == MoveState.LeftBottom) {
				startX += moveW;
				endY += moveH;
			}
			// Corner drags may push edges past the image; each side is clipped to it, and a
			// clipped axis is then kept at least theMinZoom long.
			if (isMove == true) {
				width = endX - startX;
				height = endY - startY;

				if (startX < drawX) {
					width += (startX - drawX);
					startX = drawX;
					if (width < theMinZoom) {
						endX = drawX + theMinZoom;
						width = theMinZoom;
					}
				}
				if (endX > (drawX + drawW)) {
					width += (drawX + drawW - endX);
					endX = drawX + drawW;
					if (width < theMinZoom) {
						startX = drawX + drawW - theMinZoom;
						width = theMinZoom;
					}
				}
				if (startY < drawY) {
					height += (startY - drawY);
					startY = drawY;
					if (height < theMinZoom) {
						endY = drawY + theMinZoom;
						height = theMinZoom;
					}
				}
				if (endY > (drawY + drawH)) {
					height += (drawY + drawH - endY);
					endY = drawY + drawH;
					if (height < theMinZoom) {
						startY = drawY + drawH - theMinZoom;
						height = theMinZoom;
					}
				}
				// Last minimum-size guard: a leftward shrink pins endX to startX + 80, otherwise
				// startX moves to endX - 80.
				if (width < theMinZoom) {
					if (moveW < 0) {
						endX = startX + theMinZoom;
					} else {
						startX = endX - theMinZoom;
					}
				}
				if (height < theMinZoom) {
					if (moveH < 0) {
						endY = startY + theMinZoom;
					} else {
						startY = endY - theMinZoom;
					}
				}

				downX = x;
				downY = y;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isMove = false;
			// Recomputed on lift so readers see the final selection size.
			width = endX - startX;
			height = endY - startY;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Key downs and repeats are reported as handled, key ups are not.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return true;
	}

	/**
	 * About ten repaints a second; an interrupt during sleep re-sets the flag, so the loop ends
	 * after one more postInvalidate.
	 */
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			postInvalidate();
		}

	}

	/**
	 * Stretches the whole bitmap, offset by bx and by, into the w by h box at x, y.
	 */
	public void drawImage(Canvas canvas, Bitmap blt, int x, int y, int w, int h,
			int bx, int by) {
		Rect src = new Rect();// 图片 >>原矩形
		Rect dst = new Rect();// 屏幕 >>目标矩形

		src.left = bx;
		src.top = by;
		src.right = blt.getWidth() + bx;
		src.bottom = blt.getHeight() + by;
		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;
		if (blt == null || blt.isRecycled()) {
			return;
		}
		canvas.drawBitmap(blt, src, dst, null);
	}

	public void drawImage(Canvas canvas, Bitmap bitmap, int x, int y) {
		canvas.drawBitmap(bitmap, x, y, null);
	}

	public void drawMask(Canvas canvas, Bitmap bitmap, Paint mPaintOfMask,
			Paint mPaintOfDragRect, float startX, float startY, float endX,
			float endY, float screenX, float screenY, float screenW,
			float screenH) {
		// Corners are normalised to top-left and bottom-right, then four mask bands are painted
		// (full width above and below, left and right beside the selection) plus a handle square
		// inside each corner.
		if (startX > endX) {
			float temp = startX;
			startX = endX;
			endX = temp;
		}
		if (startY > endY) {
			float temp = startY;
			startY = endY;
			endY = temp;
		}

		float widthTemp = endX - startX;
		float heightTemp = endY - startY;

		canvas.drawRect(screenX, screenY, screenX + screenW, startY,
				mPaintOfMask);
		canvas.drawRect(screenX, endY, screenX + screenW, screenY + screenH,
				mPaintOfMask);
		canvas.drawRect(screenX, startY, endX - widthTemp, endY, mPaintOfMask);
		canvas.drawRect(endX, endY - heightTemp, screenX + screenW, endY,
				mPaintOfMask);

		canvas.drawRect(startX, startY, startX + theSizeOfDragRect, startY
				+ theSizeOfDragRect, mPaintOfDragRect);
		canvas.drawRect(endX - theSizeOfDragRect, startY, endX, startY
				+ theSizeOfDragRect, mPaintOfDragRect);
		canvas.drawRect(startX, endY - theSizeOfDragRect, startX
				+ theSizeOfDragRect, endY, mPaintOfDragRect);
		canvas.drawRect(endX - theSizeOfDragRect, endY - theSizeOfDragRect,
				endX, endY, mPaintOfDragRect);
	}

	/**
	 * Reports the fit axis: 1 when fitted to height, 2 when fitted to width, 0 while still
	 * NoneZoom before startImageView.
	 */
	public int getZoomState() {
		int i = 0;
		switch (stateOfZoom) {
		case HorizontalZoom:
			i = 1;
			break;
		case VerticalZoom:
			i = 2;
			break;
		}
		return i;
	}

}
