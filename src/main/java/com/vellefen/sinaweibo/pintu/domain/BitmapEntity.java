/*
 * Holds one picture placed on a collage canvas with its own position, scale and rotation, and
 * draws it with a white frame. draw must run before hit tests mean anything. Its first call puts
 * the centre at deltaX, deltaY and scales the longer side to 250, and every call rebuilds the
 * matrix and the mapped frame points. onTouchEvent tests presses against those points and records
 * the result in the shared pressHashMapFlag map, keyed by position. While pressed, the picture
 * takes one-finger drags and two-finger pinch and twist through TouchManager.
 */
package com.vellefen.sinaweibo.pintu.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.vellefen.sinaweibo.pintu.logic.TouchManager;
import com.vellefen.sinaweibo.pintu.logic.Vector2D;
import com.vellefen.sinaweibo.pintu.util.VellefenPintuDataCache;

import java.util.Iterator;
import java.util.Map;

/**  
 * 选择的图片实体
 */

public class BitmapEntity {
	// 图像主bitmap
	private final Bitmap mainBmp;// 图片
	public static final int OPER_DEFAULT = -1;
	public static final int OPER_TRANSLATE = 0;
	public static final int OPER_SCALE = 1;
	public static final int OPER_ROTATE = 2;
	public static final int OPER_SELECTED = 3;
	public static final int OPER_SCALEANDROTATE = 4;
	public int lastOper = OPER_DEFAULT;
	private float deltaX;
	private float deltaY;
	float oldDist = 1f;
	PointF mid = new PointF();
	private Matrix transform = new Matrix();// 矩阵
	// 图片高度和宽度
	private final int mainBmpWidth;
	private final int mainBmpHeight;
	private Vector2D positionVector = new Vector2D();
	private float scaleValues = 1.0f;// 缩放
	private float angle = 0.0f;// 角度
	/**
	 * Nine x,y pairs in bitmap space: the corners and edge midpoints clockwise from top-left, then
	 * the centre at indices 16 and 17. dstPs holds the same points after the matrix.
	 */
	private float[] srcPs;
	private float[] dstPs;
	private RectF srcRect;
	private RectF dstRect;
	private Paint paintFrame;
	private TouchManager touchManager = new TouchManager(2);
	private int position;
	private boolean isInitialized = false;
	private boolean isPress;

	public BitmapEntity(Bitmap bmp, float deltaX, float deltaY, int position) {
		this.mainBmp = bmp;
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		mainBmpWidth = mainBmp.getWidth();
		mainBmpHeight = mainBmp.getHeight();
		// The halves use integer division, so a width of 101 puts the midpoint at 50.
		srcPs = new float[] { 0, 0, this.mainBmpWidth / 2, 0,
				this.mainBmpWidth, 0, this.mainBmpWidth, this.mainBmpHeight / 2,
				this.mainBmpWidth, this.mainBmpHeight,
				this.mainBmpWidth / 2, this.mainBmpHeight, 0,
				this.mainBmpHeight, 0, this.mainBmpHeight / 2,
				this.mainBmpWidth / 2, this.mainBmpHeight / 2, };
		dstPs = srcPs.clone();// 克隆多一份到结果集
		srcRect = new RectF(0, 0, this.mainBmpWidth, this.mainBmpHeight);
		dstRect = new RectF();
		paintFrame = new Paint();
		paintFrame.setColor(android.graphics.Color.WHITE);
		paintFrame.setAntiAlias(true);
		paintFrame.setStrokeWidth(5.0f);
		setPosition(position);
		// Each new entity registers as not pressed, so its position has a map entry before any
		// touch; a repeated position overwrites the earlier entry.
		VellefenPintuDataCache.getInstance().pressHashMapFlag.put(position, false);
	}

	// 角度转换
	private static float getDegreesFromRadians(float angle) {
		return (float) (angle * 180 / Math.PI);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	// 长边缩放到250
	private void initScale() {
		float w = 0, h = 0;
		// A 1000x500 bitmap gets 0.25 and draws 250x125; a 400x800 one gets 0.3125; a square takes
		// the width branch.
		if (mainBmpWidth >= mainBmpHeight) {
			w = 250;
			scaleValues = w / mainBmpWidth;
		} else {
			h = 250;
			scaleValues = h / mainBmpHeight;
		}
	}

	private void setMatrix() {
		// The centre moves to the origin first so rotation and scale act about it; the last
		// translate then puts the centre at positionVector.
		transform.reset();
		// 零点移动
		transform.postTranslate(-this.mainBmpWidth / 2.0F,
				-this.mainBmpHeight / 2.0F);
		// 角度
		transform.postRotate(getDegreesFromRadians(this.angle));
		// 缩放
		transform.postScale(this.scaleValues, this.scaleValues);
		// 移动图片到指定位置
		transform.postTranslate(this.positionVector.getX(),
				this.positionVector.getY());
		// 计算边框顶点坐标
		transform.mapPoints(this.dstPs, this.srcPs);
		transform.mapRect(dstRect, srcRect);
	}

	public void onTouchEvent(MotionEvent event) {
		int evX = (int) event.getX(), evY = (int) event.getY();
		// Only ACTION_DOWN changes the pressed state; moves and extra pointers keep what the down
		// decided.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 第一个点按下
		case MotionEvent.ACTION_DOWN:
			//图片被点击
			if (isSelection(evX, evY)) {
				setPress(true);
				//记录状态
				VellefenPintuDataCache.getInstance().pressHashMapFlag.put(position, true);
			}else{
				setPress(false);
				VellefenPintuDataCache.getInstance().pressHashMapFlag.put(position, false);
			}
			//更新图片状态
			Iterator<Map.Entry<Integer, Boolean>> iter = VellefenPintuDataCache.getInstance().pressHashMapFlag.entrySet().iterator();
			// A true entry under any other key clears this entity's press again. Other keys are
			// left as they are, so for overlapping pictures the outcome depends on which entities
			// handled the event first.
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				int key = entry.getKey();
				boolean val = entry.getValue();
				if (val && key !=position) {
					setPress(false);
					VellefenPintuDataCache.getInstance().pressHashMapFlag.put(position, false);
				}
			}
			break;
		}
		
		//处理手势移动和方法
		if (!isPress){
			// An unpressed picture ignores the whole gesture, including the moves after a down
			// that missed it.
			return;
		}
		// 得到click对象选择中  然后设置对应手势
		try {
			// Any throwable from the update or the vector math is caught and ignored, dropping
			// that step of the gesture.
			touchManager.update(event);// 获得最新触点的个数
			if (touchManager.getPressCount() == 1) {// 一个触点
				// One finger: the drag delta moves the centre in canvas pixels.
				positionVector.add(touchManager.moveDelta(0));
			} else if (touchManager.getPressCount() == 2) {// 两个
				Vector2D v1 = touchManager.getVector(0, 1); // 点0，1
				Vector2D v2 = touchManager.getPreviousVector(0, 1);
				float distV1 = v1.getLength(), distV2 = v2.getLength();
				if (distV2 != 0) {
					// Fingers going from 100 to 150 pixels apart turn a scale of 0.25 into 0.375.
					// A zero previous distance is skipped to avoid dividing by zero.
					scaleValues *= distV1 / distV2;
				}
				// The angle stays in radians until setMatrix converts it.
				angle -= Vector2D.getSignedAngleBetween(v1, v2);
			}
		} catch (Throwable e) {
		}
	}

	public void draw(Canvas canvas, Paint mainPaint) {
		// Until the first draw, positionVector is zero and dstPs still holds bitmap-space points,
		// which is what an earlier hit test would use.
		if (!isInitialized) {
			positionVector.set(deltaX, deltaY);
			isInitialized = true;
			// 初始化
			initScale();
		}
		setMatrix();
		//绘制图片
		canvas.drawBitmap(mainBmp, transform, mainPaint);
		//绘制边框
		drawFrame(canvas);
	}
	
	//绘制边框
	private void drawFrame(Canvas canvas){
		//绘制边框四条边线
		canvas.drawLine(dstPs[0], dstPs[1], dstPs[4], dstPs[5], paintFrame);
		// The lines join the corners TL-TR-BR-BL, so the frame turns with the picture; the
		// midpoints and centre are not drawn.
		canvas.drawLine(dstPs[4], dstPs[5], dstPs[8], dstPs[9], paintFrame);
		canvas.drawLine(dstPs[8], dstPs[9], dstPs[12], dstPs[13], paintFrame);
		canvas.drawLine(dstPs[0], dstPs[1], dstPs[12], dstPs[13], paintFrame);
	}
	
	/*
	 * 判断图像是否被点中
	 */
	private boolean isSelection(float evx, float evy) {
		//这里可以进行优化，避免多次计算
		
		//第一部分。计算中心点与四条边组成的四个三角形面积
		double s1 = areaTri_2dimension(dstPs[16], dstPs[17], dstPs[0], dstPs[1], dstPs[12], dstPs[13]);
		double s2 = areaTri_2dimension(dstPs[16], dstPs[17], dstPs[0], dstPs[1], dstPs[4], dstPs[5]);
		double s3 = areaTri_2dimension(dstPs[16], dstPs[17], dstPs[4], dstPs[5], dstPs[8], dstPs[9]);
		double s4 = areaTri_2dimension(dstPs[16], dstPs[17], dstPs[12], dstPs[13], dstPs[8], dstPs[9]);
		
		//四个三角形面积之和
		double s = s1 + s2 + s3 + s4;
		
		//第二部分。计算触点与四条边组成的四个三角形面积
		//两个总和相减 看看这个点是不是在这个范围内
		double ss1 = areaTri_2dimension(evx, evy, dstPs[0], dstPs[1], dstPs[12], dstPs[13]);
		double ss2 = areaTri_2dimension(evx, evy, dstPs[0], dstPs[1], dstPs[4], dstPs[5]);
		double ss3 = areaTri_2dimension(evx, evy, dstPs[4], dstPs[5], dstPs[8], dstPs[9]);
		double ss4 = areaTri_2dimension(evx, evy, dstPs[12], dstPs[13], dstPs[8], dstPs[9]);
		
		//移动点包含其中的四个三角形的总和面积
		double ss = ss1 + ss2 + ss3 + ss4;
		// A point inside makes four triangles with the edges that sum to the frame's area, within
		// 5 square pixels. For a 100x100 frame, s is 10000: a centre tap gives 10000, but a tap at
		// (110,50) gives 5500+2500+500+2500 = 11000.
		return Math.abs(s - ss) < 5;
	}

	/**
	 * 已知三角形三顶点坐标，求面积
	 * 
	 */
	double areaTri_2dimension(float x1, float y1, float x2, float y2, float x3,
			float y3) {
		double xx1 = x2 - x1; // 顶点1到顶点2 所组成向量
		double yy1 = y2 - y1;
		double xx2 = x3 - x1; // 顶点1到顶点3 所组成向量
		double yy2 = y3 - y1;
		// Half the absolute cross product of the two edge vectors: (0,0),(4,0),(0,3) gives
		// 0.5*|4*3-0*0| = 6.
		return 0.5 * Math.abs(xx1 * yy2 - yy1 * xx2);
	}

	public boolean isPress() {
		return isPress;
	}

	public void setPress(boolean isPress) {
		this.isPress = isPress;
	}

}
