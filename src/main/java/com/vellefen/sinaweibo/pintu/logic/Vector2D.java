/*
 * Mutable 2D float vector for touch arithmetic. add changes the receiver and returns it, and
 * getSignedAngleBetween gives the rotation from one direction to another.
 */
package com.vellefen.sinaweibo.pintu.logic;

/**
 * 二维向量，用于拖动、缩放和旋转的计算
 */
public class Vector2D {
	private float x;
	private float y;

	public Vector2D() {
	}

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 加到自身
	 */
	public Vector2D add(Vector2D other) {
		x += other.getX();
		y += other.getY();
		return this;
	}

	public float getLength() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 从a转到b的角度（弧度），在(-π, π]之间
	 */
	public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
		// Example: a at 170 degrees and b at -170 degrees differ by -340 degrees, which wraps to
		// +20.
		double angle = Math.atan2(b.getY(), b.getX()) - Math.atan2(a.getY(), a.getX());
		if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		} else if (angle <= -Math.PI) {
			angle += 2 * Math.PI;
		}
		return (float) angle;
	}
}
