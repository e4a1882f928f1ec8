/*
 * Draws every BitmapEntity in the shared ve list and passes each touch event to all of them.
 * Drawing and touch dispatch lock the list, then each entity, so neither runs alongside other code
 * holding those locks. Each dispatched touch ends with invalidate, so onDraw repaints with the
 * entities' new state.
 */
package com.vellefen.sinaweibo.pintu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vellefen.sinaweibo.pintu.domain.BitmapEntity;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuDataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 重写图片自定义View
 * 需要用滑动 长按 拖动
 */
public class MyView extends View
{
	private Paint	paint;

	public MyView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public MyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public MyView(Context context)
	{
		super(context);
		init();
	}
	private void init()
	{
		paint = new Paint();
		paint.setAntiAlias(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

/**
 * BitmapEntity有一个Icon，需要将Bitmap画到画布上去
 */
@Override
protected void onDraw(Canvas canvas)
{
	if(canvas == null){
		return;
	}
	// Pressed entities are moved to the end of ve, keeping their relative order, so they are drawn
	// last and appear on top; e.g. A, B pressed, C becomes A, C, B.
	List<BitmapEntity> list = new ArrayList<BitmapEntity>();
	synchronized (VellefenPintuDataCache.getInstance().ve)
	{
		
	
	for (BitmapEntity be : VellefenPintuDataCache.getInstance().ve)
	{
		synchronized (be)
		{
			if(be.isPress()){
				list.add(be);
			}
		}
	}
	VellefenPintuDataCache.getInstance().ve.removeAll(list);
	VellefenPintuDataCache.getInstance().ve.addAll(list);
	for (BitmapEntity be : VellefenPintuDataCache.getInstance().ve)
	{
		synchronized (be)
		{
			be.draw(canvas, paint);
		}
		
	}
	}
	
}

/*
 * 
 *  	处理屏幕手指拖动事件
 */
@Override
public boolean dispatchTouchEvent(MotionEvent event)
{
	synchronized (VellefenPintuDataCache.getInstance().ve)
	{
	for (BitmapEntity be : VellefenPintuDataCache.getInstance().ve)
	{
		synchronized (be)
		{
			be.onTouchEvent(event);
		}
	}
	}
	/**
	 * 刷屏
	 */
	invalidate();

		// super.dispatchTouchEvent is not called and true is returned, so the view's own listeners
		// and onTouchEvent never receive the event.
		return true;

}
}
