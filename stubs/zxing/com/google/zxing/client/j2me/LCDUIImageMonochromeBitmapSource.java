/*
 * Stand-in for the old barcode-library API that the readers were written against (no registry
 * serves it): only the members that this project calls.
 */
package com.google.zxing.client.j2me;

import com.google.zxing.MonochromeBitmapSource;
import com.zaltarix.ixmat.core.IDecodableImage;

/**
 * A grey image over the RGB pixels of an IDecodableImage.
 */
public final class LCDUIImageMonochromeBitmapSource implements MonochromeBitmapSource {
	private final IDecodableImage image;

	public LCDUIImageMonochromeBitmapSource(IDecodableImage image) {
		this.image = image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int[] getLuminanceRow(int y, int[] row) {
		int width = image.getWidth();
		if (row == null || row.length < width)
			row = new int[width];
		image.getRGB(row, 0, width, 0, y, width, 1);
		for (int x = 0; x < width; x++) {
			int pixel = row[x];
			// weighted sum of red, green and blue
			row[x] = (306 * ((pixel >> 16) & 0xff) + 601 * ((pixel >> 8) & 0xff) + 117 * (pixel & 0xff)) >> 10;
		}
		return row;
	}
}
