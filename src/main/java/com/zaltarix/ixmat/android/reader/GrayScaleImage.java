/*
 * Holds a grey pixel array with its size and lets a scanner step through orientations in place.
 * rotateNext is the only way to change orientation. It swaps in a transformed array, swaps width
 * and height when needed, and advances the rotation value that DataMatrixReader reads back.
 */
package com.zaltarix.ixmat.android.reader;

public class GrayScaleImage {
	public static final int ROT_NONE = 0;
	public static final int ROT_90 = 2;
	public static final int ROT_180 = 1;
	public static final int ROT_270 = 3;
	private int width = 0;
	private int height = 0;
	private short[] pixels;
	private int rotation = ROT_NONE;

	public GrayScaleImage(short[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}

	/**
	 * Starting from ROT_NONE, calls move rotation through 1, 2 and 3 (ROT_180, ROT_90, ROT_270).
	 * At ROT_270 the pixels stay put and only the counter grows.
	 */
	public void rotateNext() {
		switch (rotation) {
		case ROT_NONE:
		case ROT_90:
			rotate180();
			break;
		case ROT_180:
			rotate270();
			break;
		}
		rotation++;
	}

	private void rotate180() {
		short temp;
		for (int i = 0; i < pixels.length / 2; i++) {
			temp = pixels[i];
			pixels[i] = pixels[pixels.length - 1 - i];
			pixels[pixels.length - 1 - i] = temp;

		}
	}

	private void rotate270() {
		int length = getWidth() * getHeight();
		
		short[] newpixels = new short[length];
		
		for (int i = 0; i < length; i++) {
			int oldX = i % getWidth();
			int oldY = i / getWidth();
			
			int newX = oldY;
			int newY = getWidth() - 1 - oldX;
			
			// The new row length is the old height, because the width and height are swapped
			// below.
			int newPos = newY * getHeight() + newX;
			
			newpixels[newPos] = pixels[i];
			
			
		}
		pixels = newpixels;
		int temp = width;
		width = height;
		height = temp;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public short[] getPixels() {
		return pixels;
	}

	public int getRotation() {
		return rotation;
	}
}
