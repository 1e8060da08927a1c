package com.zaltarix.datamatrix.encoder;

import com.zaltarix.ixmat.core.IBitPattern;

/**
 * An encoded Data Matrix symbol: cols x rows modules, module (x, y) at modules[y*cols + x],
 * true for a dark module.
 */
public class DataMatrixSymbol implements IBitPattern {
	private final int cols;
	private final int rows;
	private final boolean[] modules;

	/**
	 * The array is kept, not copied, and must hold at least cols*rows entries.
	 */
	public DataMatrixSymbol(int cols, int rows, boolean[] modules) {
		this.cols = cols;
		this.rows = rows;
		this.modules = modules;
	}

	public boolean getBit(int x, int y) {
		// x must lie in 0..cols-1; a larger x still indexes the array and reads from the next row.
		return modules[y * cols + x];
	}

	public int getWidth() {
		return cols;
	}

	public int getHeight() {
		return rows;
	}
}
