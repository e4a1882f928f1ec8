package com.vellefen.sinaweibo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Plays an animated GIF, fitted and centred in the view. The GIF is decoded with
 * android.graphics.Movie; a tap on the view reports finished() to the callback.
 */
public class GifView extends View implements GifAction {

	/**
	 * How frames show while decoding. Movie decodes the whole GIF in setGifImage, so the first
	 * frame is on screen as soon as decoding returns, which is what COVER asks for.
	 */
	public enum GifImageType {
		COVER
	}

	public interface GifViewCallback {
		public void finished();
	}

	/** Delay between repaints while the GIF plays. */
	private static final int FRAME_DELAY = 40;

	/** Written by the decoding thread, read by the UI thread. */
	private volatile Movie movie;
	private long movieStart;
	private boolean isDestroyed = false;
	private GifImageType gifImageType = GifImageType.COVER;
	private GifViewCallback callback;
	private GestureDetector gestureDetector;

	public GifView(Context context) {
		super(context);
		init(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Movie draws only on a software canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (callback != null) {
					callback.finished();
				}
				return true;
			}
		});
	}

	/**
	 * Decodes the GIF. It may be called from a worker thread: it touches no view state directly and
	 * repaints through parseOk.
	 */
	public void setGifImage(byte[] gif) {
		Movie decoded = Movie.decodeByteArray(gif, 0, gif.length);
		if (isDestroyed) {
			return;
		}
		movie = decoded;
		parseOk(decoded != null, -1);
	}

	public void setGifImageType(GifImageType type) {
		gifImageType = type;
	}

	public void setCallback(GifViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * Called when decoding ends; frameIndex -1 means the whole GIF. Safe from any thread.
	 */
	public void parseOk(boolean parseStatus, int frameIndex) {
		if (parseStatus) {
			movieStart = 0;
			postInvalidate();
		}
	}

	/**
	 * Stops the animation and drops the decoded GIF.
	 */
	public void destroy() {
		isDestroyed = true;
		movie = null;
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Movie m = movie;
		if (m == null || isDestroyed || m.width() <= 0 || m.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = m.duration();
		m.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);

		float scale = Math.min((float) getWidth() / m.width(), (float) getHeight() / m.height());
		canvas.save();
		canvas.translate((getWidth() - m.width() * scale) / 2, (getHeight() - m.height() * scale) / 2);
		canvas.scale(scale, scale);
		m.draw(canvas, 0, 0);
		canvas.restore();

		if (duration > 0 && getVisibility() == View.VISIBLE) {
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
