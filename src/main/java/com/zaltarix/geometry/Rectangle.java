package com.zaltarix.geometry;

/**
 * An axis-parallel rectangle in pixels; its fields may be changed in place.
 */
public class Rectangle {
	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * Values are kept as given; width and height are not checked to be positive.
	 */
	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
