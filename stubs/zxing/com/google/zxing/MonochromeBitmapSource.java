/*
 * Stand-in for the old barcode-library API that the readers were written against (no registry
 * serves it): only the members that this project calls.
 */
package com.google.zxing;

/**
 * A grey image read row by row.
 */
public interface MonochromeBitmapSource {
	int getWidth();

	int getHeight();

	/**
	 * Returns the luminance (0..255) of row y, in row when it is big enough.
	 */
	int[] getLuminanceRow(int y, int[] row);
}
