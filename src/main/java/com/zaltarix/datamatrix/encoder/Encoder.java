/*
 * Turns a string into a Data Matrix symbol in one pass run by the constructor. The UTF-8 bytes are
 * encoded into codewords, a symbol size is chosen or checked, and the data is padded to that
 * size's capacity. Reed-Solomon check characters are then appended, and the codewords are placed
 * into a module grid with alignment patterns. All steps share encodedBytes and symbolAttributes,
 * so their order matters: sizing needs the encoded length, padding needs the chosen capacity, and
 * check characters need the padded data. getSymbol returns the finished grid.
 */
package com.zaltarix.datamatrix.encoder;

import com.zaltarix.datamatrix.ModuleMapping;
import com.zaltarix.datamatrix.SymbolAttributes;
import com.zaltarix.galois.GaloisException;
import com.zaltarix.galois.GaloisField;
import com.zaltarix.galois.ReedSolomon;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class Encoder {
	
	// Encodation Schemes
	private static final int SCHEME_ASCII	  = 1;
	private static final int SCHEME_C40		  = 2;
	private static final int SCHEME_TEXT	  = 3;
	private static final int SCHEME_X12 	  = 4;
	private static final int SCHEME_EDIFACT	  = 5;
	private static final int SCHEME_BASE256   = 6;
	
	// Special Characters
	private static final int PAD_CHAR		  = 129;
	private static final int UPPER_SHIFT	  = 235;
	
	/**
	 * Index of the next unread input byte; encoding advances it until it reaches length.
	 */
	private int encodedPointer = 0;
	private int state = SCHEME_ASCII;
	private int[] inputBytes;
	private int length;
	/**
	 * Holds Integer codewords in order: encoded data, then pads, then check characters.
	 */
	private Vector encodedBytes = new Vector();
	private SymbolAttributes symbolAttributes;
	private DataMatrixSymbol symbol;


	/**
	 * A null symbolSize lets findSymbolSize pick the smallest symbol that fits.
	 */
	public Encoder(String inputString, SymbolAttributes symbolSize) throws UnsupportedEncodingException, GaloisException {
		this.symbolAttributes = symbolSize;
		byte[] inBytes = inputString.getBytes("UTF-8");
		length = inBytes.length;
		inputBytes = new int[length];
		for (int i=0; i<length; i++) {
			int v = inBytes[i];
			// Java bytes are signed, so values above 127 arrive negative; adding 256 restores the
			// range 0 to 255, so -61 becomes 195.
			if (v < 0) {
				inputBytes[i] = v + 256;
			} else {
				inputBytes[i] = v;
			}
		}
		
		encode();
		findSymbolSize();
		addPadCharacters();
		addCheckCharacters();
		
		mapModules();
	}

	public Encoder(String inputString) throws UnsupportedEncodingException, GaloisException {
		this(inputString, null);
	}

	private void encode() throws UnsupportedEncodingException {
		
		// The switch dispatches again on the current scheme after each call, so a scheme method
		// can change state and leave the remaining input to another scheme.
		while (encodedPointer < length) {
			
			switch (state) {
				case SCHEME_ASCII:
					encodeASCII();
					break;
				case SCHEME_C40:
					encodeC40();
					break;
				case SCHEME_TEXT:
					encodeTEXT();
					break;
				case SCHEME_X12:
					encodeX12();
					break;
				case SCHEME_EDIFACT:
					encodeEDIFACT();
					break;
				case SCHEME_BASE256:
					encodeBASE256();
					break;
			}
		}
	}
	
	private void findSymbolSize() throws UnsupportedEncodingException {
		
		// The scan starts at the smallest size. If no size is large enough, the loop ends on
		// S144x144 and the check below throws. For example, 5 codewords skip S10x10 (3) and stop
		// at S12x12 (5).
		if (symbolAttributes == null) {
			for (int i=0; i<SymbolAttributes.ALL_SYMBOLS.length; i++) {
				symbolAttributes = SymbolAttributes.ALL_SYMBOLS[i];
				if (symbolAttributes.codewordsData >= encodedBytes.size()) {
					break;
				}
			}
		}
		
		if (symbolAttributes.codewordsData < encodedBytes.size()) {
			throw new UnsupportedEncodingException("Input data too long for the requested Data Matrix symbol size. ");
		}
	}
	
	private void addPadCharacters() {
		
		// Add first Pad-character, if there is room left
		if (encodedBytes.size() < symbolAttributes.codewordsData) {
			encodedBytes.addElement(new Integer(PAD_CHAR));
		}
		
		// Add remaining Pad-character depending on current length
		while (encodedBytes.size() < symbolAttributes.codewordsData) {
			// size()+1 is the 1-based position the new pad will occupy.
			encodedBytes.addElement(new Integer(randomizingState253(PAD_CHAR, encodedBytes.size()+1)));
		}
		
	}
	
	private void addCheckCharacters() throws GaloisException {
		int interleavedBlocks = symbolAttributes.interleavedBlocks;
		int[] errorBytes = new int[symbolAttributes.codewordsError];
		int errorLength = symbolAttributes.codewordsError / interleavedBlocks;
		
		// Coefficients at powers 0, 2, 3, 5 and 8 give the field polynomial x^8+x^5+x^3+x^2+1 over
		// GF(2^8).
		int[] gfModulus = new int[9];
		gfModulus[0] = 1;
		gfModulus[2] = 1;
		gfModulus[3] = 1;
		gfModulus[5] = 1;
		gfModulus[8] = 1;
		
		GaloisField gf = new GaloisField(2, 8, gfModulus);
		ReedSolomon rs = new ReedSolomon(gf, errorLength);
		
		for (int i=0; i<interleavedBlocks; i++) {
			// Codewords are dealt round-robin, so block i holds positions i, i+blocks, i+2*blocks
			// and so on. For S144x144, 1558/10 = 155 leaves 8 over, so blocks 0 to 7 take 156 each
			// (8*156 + 2*155 = 1558).
			int codeLength = symbolAttributes.codewordsData / interleavedBlocks;
			if (symbolAttributes == SymbolAttributes.S144x144 && i < 8) codeLength++;
			int[] codeData = new int[codeLength];
			for (int j=0; j<codeLength; j++) {
				// Each block is stored reversed, with its first codeword at the highest index. Its
				// check characters are read back from the low end of the result in reverse, then
				// interleaved the same round-robin way.
				codeData[codeLength-1-j] = ((Integer)encodedBytes.elementAt(j*interleavedBlocks+i)).intValue();
			}
			int[] codeWithCheckChars = rs.encode(codeData);
			for (int j=0; j<errorLength; j++) {
				errorBytes[j*interleavedBlocks+i] = codeWithCheckChars[errorLength-1-j];
			}
		}
		
		for(int i=0; i<errorBytes.length; i++) {
			encodedBytes.addElement(new Integer(errorBytes[i]));
		}
	}
	
	private void mapModules() {
		
		int[] encodedArray = new int[encodedBytes.size()];
		for (int i=0; i<encodedArray.length; i++) {
			// Reversed again so that the first codeword sits at the highest index of the array
			// handed to ModuleMapping.
			encodedArray[encodedArray.length-1-i] = ((Integer)encodedBytes.elementAt(i)).intValue();
		}
		
		int mappingWidth = symbolAttributes.mappingMatrixWidth;
		int mappingHeight = symbolAttributes.mappingMatrixHeight;
		int rows = symbolAttributes.rows;
		int cols = symbolAttributes.cols;
		
		ModuleMapping moduleMapping = new ModuleMapping(encodedArray, mappingWidth, mappingHeight);
		boolean[] mappingModules = moduleMapping.getModules();
		boolean[] symbolModules = new boolean[rows*cols];
		
		// Map Mapping-Matrix to Symbol-Modules
		for (int y=0; y<mappingHeight; y++) {
			// Each data region boundary skips two rows for the alignment patterns, and one more
			// row is added for the outer border. With a region height of 14, y = 14 lands at
			// 14+1+2 = 17.
			int Y = y+1+(y/(symbolAttributes.dataRegionHeight))*2;
			for (int x=0; x<mappingWidth; x++) {
				int X = x+1+(x/(symbolAttributes.dataRegionWidth))*2;
				symbolModules[Y*cols+X] = mappingModules[y*mappingWidth+x];
			}
		}
		
		// Add Alignment Patterns vertical
		for (int X=0; X<symbolAttributes.dataRegionNumberX; X++) {
			for (int Y=0; Y<rows; Y++) {
				
				symbolModules[Y*cols+X*(symbolAttributes.dataRegionWidth+2)] = true;
				symbolModules[Y*cols+(X+1)*(symbolAttributes.dataRegionWidth+2)-1] = Y%2>0 ? true : false;
			}
		}
		
		// Add Alignment Patterns horizontal
		for (int Y=0; Y<symbolAttributes.dataRegionNumberY; Y++) {
			for (int X=0; X<cols; X++) {
				symbolModules[Y*(symbolAttributes.dataRegionHeight+2)*cols+X] = X%2==0 ? true : false;
				symbolModules[((Y+1)*(symbolAttributes.dataRegionHeight+2)-1)*cols+X] = true;
			}
		}
		
		symbol = new DataMatrixSymbol(cols, rows, symbolModules);
	}
	
	private void encodeASCII() {
		
		// Returns once lookAhead picks another scheme, so that encode can dispatch it.
		while (state == SCHEME_ASCII && encodedPointer < length) {
			if (twoDigitsInSequence()) {
				int firstDigit = inputBytes[encodedPointer++] - '0';
				int secondDigit = inputBytes[encodedPointer++] - '0';
				// For example, "42" gives 10*4+2+130 = 172, one codeword for two digits.
				int value = 10 * firstDigit + secondDigit + 130; // Digit pair codeword
				
				encodedBytes.addElement(new Integer(value));
			}
			else {
				state = lookAhead();
				if (state == SCHEME_ASCII) {
					int c = inputBytes[encodedPointer++];
					// A byte of 200 becomes UPPER_SHIFT followed by 200-128+1 = 73, while 'A' (65)
					// alone becomes 66.
					if (c > 127) {								// Use Extended ASCII
						encodedBytes.addElement(new Integer(UPPER_SHIFT));
						c -= 128;
					}
					encodedBytes.addElement(new Integer(c + 1));
				}
			}
		}
	}
	
	private void encodeC40() {
		
	}
	
	private void encodeTEXT() {
		
	}
	
	private void encodeX12() {
		
	}
	
	private void encodeEDIFACT() {
		
	}
	
	private void encodeBASE256() {
		
	}
	
	private int lookAhead() {
		// TODO: Actually look ahead
		return SCHEME_ASCII;
	}
	
	private boolean twoDigitsInSequence() {
		// Comparing against length-1 keeps encodedPointer+1 in range, so a single remaining byte
		// is never read as a pair.
		return encodedPointer < length-1
			&& isDigit(inputBytes[encodedPointer])
			&& isDigit(inputBytes[encodedPointer+1]);
	}
	
	private boolean isDigit(int c) {
		return 48 <= c && c <= 57;
	}
	
	private int randomizingState253(int padCodewordValue, int codewordPosition) {
		// Adds a position-dependent offset from 1 to 253 and wraps results above 254. At position
		// 2, 298 mod 253 = 45 gives offset 46, so 129 becomes 175. At position 3, offset 195 gives
		// 324, which wraps to 70.
		int pseudoRandom = ((149*codewordPosition)%253)+1;
		int result = padCodewordValue + pseudoRandom;
		if (result > 254) result -= 254;
		return result;
	}
	
	public DataMatrixSymbol getSymbol() {
		return symbol;
	}
	
}
