/*
 * Stand-in for the old barcode-library API that the readers were written against (no registry
 * serves it): only the members that this project calls.
 */
package com.google.zxing;

/**
 * A point of interest of a decoded symbol, in image pixels.
 */
public class ResultPoint {
	private final float x;
	private final float y;

	public ResultPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
