package com.zaltarix.ixmat.android;

import android.graphics.Rect;

import com.google.zxing.MonochromeBitmapSource;

/**
 * A camera preview frame in YUV (the luminance plane first, one byte per pixel, as in NV21),
 * read through a crop rectangle that lies inside the frame's dataWidth x dataHeight pixels.
 */
public final class YUVMonochromeBitmapSource implements MonochromeBitmapSource {
	private final byte[] yuvData;
	private final int dataWidth;
	private final Rect crop;

	/**
	 * dataHeight is not kept; only crop bounds the reads, so crop must lie inside the frame.
	 */
	public YUVMonochromeBitmapSource(byte[] yuvData, int dataWidth, int dataHeight, Rect crop) {
		this.yuvData = yuvData;
		this.dataWidth = dataWidth;
		this.crop = crop;
	}

	public int getWidth() {
		return crop.width();
	}

	public int getHeight() {
		return crop.height();
	}

	/**
	 * Returns row y of the crop, in row when it is big enough.
	 */
	public int[] getLuminanceRow(int y, int[] row) {
		int width = getWidth();
		// A missing or short row is replaced, so callers must use the returned array.
		if (row == null || row.length < width)
			row = new int[width];
		// The crop row starts at this offset in the full frame; top 10, left 20, dataWidth 320 and
		// y 0 give 3220.
		int offset = (crop.top + y) * dataWidth + crop.left;
		for (int x = 0; x < width; x++)
			row[x] = yuvData[offset + x] & 0xff;
		return row;
	}

	/**
	 * Returns the luminance of the crop in a new array.
	 */
	public short[] getLuminances() {
		int width = getWidth();
		int height = getHeight();
		// Row-major with the crop width as stride, unlike yuvData, which uses dataWidth.
		short[] luminances = new short[width * height];
		for (int y = 0; y < height; y++) {
			int offset = (crop.top + y) * dataWidth + crop.left;
			for (int x = 0; x < width; x++)
				luminances[y * width + x] = (short) (yuvData[offset + x] & 0xff);
		}
		return luminances;
	}

	public Rect getCrop() {
		return crop;
	}
}
