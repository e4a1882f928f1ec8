/*
 * Tracks up to maxTouchPoints fingers, with a current and a previous point for each slot. Callers
 * read per-finger deltas and two-finger vectors from these points, and every MotionEvent must go
 * through update before the getters are read. A move shifts current into previous. Any other
 * action rebuilds the slots from the fingers still down, so deltas after a finger lands or lifts
 * start at zero.
 */
package com.vellefen.sinaweibo.pintu.logic;

import android.view.MotionEvent;

/**
 * 记录每个触点（按触点序号）当前和上一次的位置
 */
public class TouchManager {
	private final int maxTouchPoints;
	private final Vector2D[] points;
	private final Vector2D[] previousPoints;

	public TouchManager(int maxTouchPoints) {
		this.maxTouchPoints = maxTouchPoints;
		points = new Vector2D[maxTouchPoints];
		previousPoints = new Vector2D[maxTouchPoints];
	}

	public void update(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int count = event.getPointerCount();
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < maxTouchPoints; i++) {
				if (i < count) {
					if (points[i] == null) {
						// A slot filled for the first time during a move gets previous equal to
						// current, so its first delta is zero.
						points[i] = new Vector2D(event.getX(i), event.getY(i));
						previousPoints[i] = new Vector2D(event.getX(i), event.getY(i));
					} else {
						previousPoints[i].set(points[i].getX(), points[i].getY());
						points[i].set(event.getX(i), event.getY(i));
					}
				} else {
					points[i] = null;
					previousPoints[i] = null;
				}
			}
			return;
		}
		// 按下或抬起时重新记录剩下的触点，上一次的位置等于当前位置，图片不会跳动
		int upIndex = -1;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
			upIndex = event.getActionIndex();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			count = 0;
		}
		for (int i = 0; i < maxTouchPoints; i++) {
			points[i] = null;
			previousPoints[i] = null;
		}
		int slot = 0;
		// Example: three fingers are down and the second lifts (action index 1). Pointers 0 and 2
		// go into slots 0 and 1, so the filled slots stay contiguous from 0.
		for (int i = 0; i < count && slot < maxTouchPoints; i++) {
			if (i == upIndex) {
				continue;
			}
			points[slot] = new Vector2D(event.getX(i), event.getY(i));
			previousPoints[slot] = new Vector2D(event.getX(i), event.getY(i));
			slot++;
		}
	}

	public int getPressCount() {
		int count = 0;
		for (Vector2D point : points) {
			if (point != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 触点index从上一次到现在的移动
	 */
	public Vector2D moveDelta(int index) {
		// The index must be below getPressCount; an empty slot is null, and difference would
		// dereference it.
		return difference(previousPoints[index], points[index]);
	}

	/**
	 * 当前从触点i指向触点j的向量
	 */
	public Vector2D getVector(int i, int j) {
		return difference(points[i], points[j]);
	}

	public Vector2D getPreviousVector(int i, int j) {
		return difference(previousPoints[i], previousPoints[j]);
	}

	private static Vector2D difference(Vector2D from, Vector2D to) {
		return new Vector2D(to.getX() - from.getX(), to.getY() - from.getY());
	}
}
