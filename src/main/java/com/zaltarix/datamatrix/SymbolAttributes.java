/*
 * Describes each supported square symbol size as a fixed instance. Each instance holds the module
 * dimensions, the data and error codeword counts and the number of interleaved blocks. From the
 * dimensions it derives the size and count of the data regions and of the mapping matrix those
 * regions form together. The constructor is private, so the only instances are those listed in
 * ALL_SYMBOLS. getSymbolAttributes looks one up by its dimensions.
 */
package com.zaltarix.datamatrix;

public class SymbolAttributes {
	
	public static final SymbolAttributes S10x10 = new SymbolAttributes(10, 10, 3, 5, 1);
	public static final SymbolAttributes S12x12 = new SymbolAttributes(12, 12, 5, 7, 1);
	public static final SymbolAttributes S14x14 = new SymbolAttributes(14, 14, 8, 10, 1);
	public static final SymbolAttributes S16x16 = new SymbolAttributes(16, 16, 12, 12, 1);
	public static final SymbolAttributes S18x18 = new SymbolAttributes(18, 18, 18, 14, 1);
	public static final SymbolAttributes S20x20 = new SymbolAttributes(20, 20, 22, 18, 1);
	public static final SymbolAttributes S22x22 = new SymbolAttributes(22, 22, 30, 20, 1);
	public static final SymbolAttributes S24x24 = new SymbolAttributes(24, 24, 36, 24, 1);
	public static final SymbolAttributes S26x26 = new SymbolAttributes(26, 26, 44, 28, 1);
	public static final SymbolAttributes S32x32 = new SymbolAttributes(32, 32, 62, 36, 1);
	public static final SymbolAttributes S36x36 = new SymbolAttributes(36, 36, 86, 42, 1);
	public static final SymbolAttributes S40x40 = new SymbolAttributes(40, 40, 114, 48, 1);
	public static final SymbolAttributes S44x44 = new SymbolAttributes(44, 44, 144, 56, 1);
	public static final SymbolAttributes S48x48 = new SymbolAttributes(48, 48, 174, 68, 1);
	public static final SymbolAttributes S52x52 = new SymbolAttributes(52, 52, 204, 84, 2);
	public static final SymbolAttributes S64x64 = new SymbolAttributes(64, 64, 280, 112, 2);
	public static final SymbolAttributes S72x72 = new SymbolAttributes(72, 72, 368, 144, 4);
	public static final SymbolAttributes S80x80 = new SymbolAttributes(80, 80, 456, 192, 4);
	public static final SymbolAttributes S88x88 = new SymbolAttributes(88, 88, 576, 224, 4);
	public static final SymbolAttributes S96x96 = new SymbolAttributes(96, 96, 696, 272, 4);
	public static final SymbolAttributes S104x104 = new SymbolAttributes(104, 104, 816, 336, 6);
	public static final SymbolAttributes S120x120 = new SymbolAttributes(120, 120, 1050, 408, 6);
	public static final SymbolAttributes S132x132 = new SymbolAttributes(132, 132, 1304, 496, 8);
	public static final SymbolAttributes S144x144 = new SymbolAttributes(144, 144, 1558, 620, 10);
	
	/**
	 * Entries are ordered from smallest to largest, and codewordsData strictly increases along the
	 * array, so the first entry that holds enough data is also the smallest one that does.
	 */
	public static final SymbolAttributes[] ALL_SYMBOLS = {S10x10, S12x12, S14x14,
        S16x16, S18x18, S20x20,
        S22x22, S24x24, S26x26,
        S32x32, S36x36, S40x40,
        S44x44, S48x48, S52x52,
        S64x64, S72x72, S80x80,
        S88x88, S96x96, S104x104,
        S120x120, S132x132, S144x144
	};

	public int rows;
	public int cols;
	public int codewordsData;
	public int codewordsError;
	/**
	 * Number of blocks that the data and error codewords are split into; each block gets its own
	 * check characters.
	 */
	public int interleavedBlocks;
	public int dataRegionHeight;
	public int dataRegionWidth;
	public int dataRegionNumberX;
	public int dataRegionNumberY;
	public int mappingMatrixWidth;
	public int mappingMatrixHeight;
	
	private SymbolAttributes(int rows, int cols, int codewordsData, int codewordsError, int interleavedBlocks) {
		this.rows = rows;
		this.cols = cols;
		this.codewordsData = codewordsData;
		this.codewordsError = codewordsError;
		this.interleavedBlocks = interleavedBlocks;
		
		// Guess Data Region Size
		dataRegionHeight = rows-2;
		// Each step splits the interior into 2, 4 or 6 regions, each with its own two-module
		// border, until a region is at most 24 modules. For example, rows 32 gives 30, then
		// (32-4)/2 = 14, while rows 144 gives 142, 70, 34, then (144-12)/6 = 22.
		if (dataRegionHeight > 24) dataRegionHeight = (rows-4) / 2;
		if (dataRegionHeight > 24) dataRegionHeight = (rows-8) / 4;
		if (dataRegionHeight > 24) dataRegionHeight = (rows-12) / 6;
		dataRegionWidth  = cols-2;
		if (dataRegionWidth > 24) dataRegionWidth  = (cols-4) / 2;
		if (dataRegionWidth > 24) dataRegionWidth  = (cols-8) / 4;
		if (dataRegionWidth > 24) dataRegionWidth  = (cols-12) / 6;
		
		// Data Region Number
		dataRegionNumberX = (cols-2) / dataRegionWidth;
		dataRegionNumberY = (rows-2) / dataRegionHeight;
		
		// Mapping Matrix Stuff
		mappingMatrixWidth = dataRegionNumberX * dataRegionWidth;
		mappingMatrixHeight = dataRegionNumberY * dataRegionHeight;
	}
	
	/**
	 * Matches sizeX against cols and sizeY against rows by exact equality, and returns null for
	 * any pair not in ALL_SYMBOLS, including every non-square pair.
	 */
	public static SymbolAttributes getSymbolAttributes(int sizeX, int sizeY) {
		
		SymbolAttributes attr;
		for (int i=0; i<ALL_SYMBOLS.length; i++) {
			attr = ALL_SYMBOLS[i];
			if (attr.rows == sizeY && attr.cols == sizeX) {
				return attr;
			}
		}
		return null;
	}
	
}
