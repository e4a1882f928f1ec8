/*
 * A collage cell driven by its own Matrix. A new bitmap or a size change resets the matrix to a
 * centered cover fit, and touches then translate or scale it. After every move, fixMatrix clamps
 * the matrix so the scale stays at or above the cover scale and no picture edge moves inside the
 * cell. mode picks drag or pinch, and lastX/lastY and lastDist hold the previous sample.
 */
package com.vellefen.sinaweibo.pintu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 模板拼图中的一格：图片先铺满格子（居中裁剪），一个手指拖动，两个手指缩放，
 * 图片始终盖满格子
 */
public class ScrollZoomImageView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix matrix = new Matrix();
	private float[] values = new float[9];
	private RectF rect = new RectF();
	private float minScale;
	private int mode = NONE;
	private float lastX, lastY, lastDist;

	public ScrollZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/**
	 * 居中裁剪：按宽高中较大的比例缩放
	 */
	private void resetMatrix() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Example: a 400x300 cell and a 1000x1000 picture give max(0.4, 0.3) = 0.4. The picture
		// becomes 400x400 and is shifted up by 50 to center it.
		minScale = Math.max(getWidth() / dw, getHeight() / dh);
		matrix.setScale(minScale, minScale);
		matrix.postTranslate((getWidth() - dw * minScale) / 2f, (getHeight() - dh * minScale) / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDist = spacing(event);
			// A pinch starts only when the fingers are more than 10 px apart, which keeps scale =
			// dist / lastDist from blowing up.
			if (lastDist > 10f) {
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float dist = spacing(event);
				float scale = dist / lastDist;
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				lastDist = dist;
			}
			fixMatrix();
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			// Taking the reference point from a finger still down keeps the next move from jumping
			// by the gap between the fingers.
			lastX = event.getX(index);
			lastY = event.getY(index);
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	/**
	 * 不小于铺满的比例，并且不露出格子的空白
	 */
	private void fixMatrix() {
		Drawable d = getDrawable();
		matrix.getValues(values);
		// Only MSCALE_X is read because every scale applied here is uniform. A scale below the
		// cover scale is brought back to minScale around the cell center.
		if (values[Matrix.MSCALE_X] < minScale) {
			float scale = minScale / values[Matrix.MSCALE_X];
			matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// The scale is at least the cover scale, so the picture is no smaller than the cell on
		// either axis. At most one edge per axis can show a gap, and one shift closes it.
		if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
