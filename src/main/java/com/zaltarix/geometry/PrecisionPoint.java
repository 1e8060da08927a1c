package com.zaltarix.geometry;

/**
 * A point whose coordinates are pixels multiplied by a precision factor (1000 in DataMatrix).
 */
public class PrecisionPoint {
	/**
	 * Long keeps pixels times 1000 clear of int overflow; 3,000,000 pixels gives 3e9.
	 */
	public long x;
	public long y;

	public PrecisionPoint(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
