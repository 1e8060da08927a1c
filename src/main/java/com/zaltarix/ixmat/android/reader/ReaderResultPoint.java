package com.zaltarix.ixmat.android.reader;

import com.google.zxing.ResultPoint;

/**
 * A result point at whole pixel coordinates.
 */
public class ReaderResultPoint extends ResultPoint {
	/**
	 * The int coordinates widen to the floats that ResultPoint keeps.
	 */
	public ReaderResultPoint(int x, int y) {
		super(x, y);
	}
}
