package com.zaltarix.geometry;

/**
 * A point with integer pixel coordinates.
 */
public class Point {
	/**
	 * The fields are public and mutable, so callers may move a point in place.
	 */
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
