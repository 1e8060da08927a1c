/*
 * Decodes EAN/UPC-style symbols by turning a row of bars into module counts, and module patterns
 * into digits, then checks the result. There are two calculateBars routes. One takes measured
 * widths from lines and splits each digit's 7 modules over its 4 bars by Huntington-Hill
 * apportionment. The other resamples the bitmap at each module centre between the borders that
 * ImageStatistics found. Both first pick the 43- or 59-bar layout and call prepareLines, which
 * resizes lines and fixes guard bars at one module. getChar and makeBarcode turn strip groups into
 * symbol codes, getFirstNumber reads a digit from the code kinds at positions 2 to 6, and
 * checkDigit validates the weighted sum.
 */
package com.zaltarix.barme;

import java.util.Vector;

public abstract class BarcodeUPC extends Barcode {

	/**
	 * Half-width in pixels of the window around each sample whose local minimum and maximum set
	 * the black/white threshold in the bitmap route.
	 */
	private static final int SCAN_LENGTH = 20;

	/**
	 * Base values of getChar's codes: digit d decodes to d, 10+d or 20+d depending on its pattern
	 * table, while guard and separator patterns get the single codes 30, 40, 50 and 70.
	 */
	private static final int LEFT_ODD = 0;
	private static final int LEFT_EVEN = 10;
	private static final int RIGHT = 20;
	protected static final int START_STOP = 30;
	protected static final int MIDDLE = 40;
	protected static final int EXTENSION_START = 50;
	protected static final int EXTENSION_SEPARATE = 70;



	/**
	 * Layout counts: 43 bars = 3 guard + 4×4 digit bars + 5 middle + 4×4 + 3 guard, in 67 modules
	 * (3+28+5+28+3); 59 bars and 95 modules likewise with 6 digits per half; the limits accept a
	 * counted bar number within two of these.
	 */
	protected static final int NUMBER_OF_BARS_EAN8 = 43;
	protected static final int NUMBER_OF_STRIPS_EAN8 = 67;
	protected static final int LOWER_LIMIT_EAN8 = 41;
	protected static final int UPPER_LIMIT_EAN8 = 45;
	protected static final int NUMBER_OF_BARS_EAN13 = 59;
	protected static final int NUMBER_OF_STRIPS_EAN13 = 95;
	protected static final int LOWER_LIMIT_EAN13 = 57;
	protected static final int UPPER_LIMIT_EAN13 = 61;


	public BarcodeUPC() { }

	public BarcodeUPC(int[] bitmap, long threshold) {
		super(bitmap, threshold, BT_UPCA_ALL);
	}

	public BarcodeUPC(boolean[] strips) {
		super(strips);
	}

	/**
	 * Returns false on a null argument, an unknown layout or fewer than numberOfBars - 5 bars in
	 * lines.
	 */
	protected static boolean calculateBars(ImageStatistics is, Vector lines) {
		boolean success = false;
		if(is != null && lines != null) {
			int numberOfBars = getSymbolSize(is);
			if((numberOfBars < 0) || (lines.size() < (numberOfBars - 5))) {
				return success;
			}
			else {
				prepareLines(lines, numberOfBars);
			}
			long[] votes = new long[4];
			// Left-half digits are groups of 4 bars from bar 3 up to the middle guard; for 59 bars
			// t runs 3, 7, ..., 23, covering bars 3 to 26, with the middle guard at 27 to 31.
			for(int t = 3; t < (numberOfBars / 2 - 2); t += 4) {
				for(int n = 0; n < 4; n++) {
					votes[n] = ((Bar)lines.elementAt(t + n)).getWidth();
				}
				// Each digit spans 7 modules, so its 4 measured widths share 7 seats and each bar
				// gets at least one.
				int[] seats = getHillHuntingtonSeats(votes, 7);
				for(int n = 0; n < 4; n++) {
					((Bar)lines.elementAt(t + n)).setNumber(seats[n]);
				}
			}
			// Right-half digits start after the middle guard (bar 32 for 59 bars) and stop before
			// the last 3 guard bars.
			for(int t = numberOfBars / 2 + 3; t < (numberOfBars - 3); t += 4) {
				for(int n = 0; n < 4; n++) {
					votes[n] = ((Bar)lines.elementAt(t + n)).getWidth();
				}
				int[] seats = getHillHuntingtonSeats(votes, 7);
				for(int n = 0; n < 4; n++) {
					((Bar)lines.elementAt(t + n)).setNumber(seats[n]);
				}
			}
			success = true;
		}
		return success;
	}

	protected static boolean calculateBars(int[] bitmap, ImageStatistics is, Vector lines) {
		boolean success = false;
		if(bitmap != null && is != null && lines != null) {
			int numberOfBars = getSymbolSize(is);
			if(numberOfBars < 0) {
				return success;
			}
			else if(lines.size() >= (numberOfBars - 5)) {
				prepareLines(lines, numberOfBars);
			}
			else {
				return success;
			}
			int numberOfStrips;
			if(numberOfBars == NUMBER_OF_BARS_EAN8) {
				numberOfStrips = NUMBER_OF_STRIPS_EAN8;
			}
			else {
				numberOfStrips = NUMBER_OF_STRIPS_EAN13;
			}
			// Width and left border are in thousandths of a pixel, as ImageStatistics computes
			// them.
			long realSymbolSize = is.getSymbolWidth();


			// Sampling starts after the 3-module start guard; bar 2 is its last bar, so the first
			// module of the first digit must flip from its colour.
			boolean wasBlack = ((Bar)lines.elementAt(2)).isBlack();
			int barNumber = 2;
			for(int stripePos = 3; stripePos < (numberOfStrips - 3); stripePos+=7) {

				// At the middle guard (module 45 of 95, 31 of 67), its 5 modules are skipped and
				// the colour of the last middle bar is taken as the previous colour.
				if(stripePos == (numberOfStrips/2 - 2)) {
					wasBlack = ((Bar)lines.elementAt(numberOfBars/2 + 2)).isBlack();
					stripePos = (numberOfStrips/2 + 3);
					barNumber = numberOfBars/2 + 2;
				}
				int changedColors = 0;
				for(int jj = 0; jj < 7; jj++) {
					// Module centre in thousandths of a pixel; the next line interpolates
					// linearly, e.g. scanpos 12345 reads pixels 12 and 13 weighted 655 and 345.
					long scanpos = is.getLeftBorder() + (realSymbolSize * (stripePos + jj) + realSymbolSize / 2) / numberOfStrips;
					int target = (int)(scanpos / 1000);
					long value = bitmap[target] * (1000L - scanpos % 1000) + bitmap[target + 1] * (scanpos % 1000);
					int myMin = bitmap[target];
					int myMax = bitmap[target];
					// The threshold is the midpoint of the min and max within SCAN_LENGTH-1 pixels
					// of the sample, clipped to the bitmap.
					for(int i = target - 1; (i > (target - SCAN_LENGTH)) && (i >= 0); i--) {
						if(bitmap[i] < myMin) {
							myMin = bitmap[i];
						}
						else if(bitmap[i] > myMax) {
							myMax = bitmap[i];
						}
					}
					for(int i = target + 1; (i < (target + SCAN_LENGTH)) && (i < (bitmap.length)); i++) {
						if(bitmap[i] < myMin) {
							myMin = bitmap[i];
						}
						else if(bitmap[i] > myMax) {
							myMax = bitmap[i];
						}
					}
					// Both sides carry the factor 1000, so this compares the interpolated grey
					// value with the local midpoint.
					boolean isBlack = value < ((myMin + myMax) * 1000 / 2);

					// Each digit must open with a colour change from the previous bar and may hold
					// at most four bars.
					if(jj == 0 && isBlack == wasBlack) {
						return success;
					}
					else if(isBlack != wasBlack) {
						changedColors++;
						if(changedColors > 4) {
							return success;
						}
						wasBlack = isBlack;
						// A new colour opens the next bar at one module, and a repeated colour
						// widens the current bar by one module.
						barNumber++;
						((Bar)lines.elementAt(barNumber)).setNumber(1);
					}
					else {
						((Bar)lines.elementAt(barNumber)).increaseNumber(1);
					}
				}
				// Fewer than four bars would shift the bars of every later digit.
				if(changedColors < 4) {
					return success;
				}
			}
 			success = true;
		}
		return success;
	}

	/**
	 * Returns 43 or 59 when the counted bar number is within that layout's limits, else -1, which
	 * makes both calculateBars return false.
	 */
	private static int getSymbolSize(ImageStatistics is) {
		return (LOWER_LIMIT_EAN8 <= is.getNumberOfBars() && is.getNumberOfBars() <= UPPER_LIMIT_EAN8)
				? NUMBER_OF_BARS_EAN8
				: ((LOWER_LIMIT_EAN13 <= is.getNumberOfBars() && is.getNumberOfBars() <= UPPER_LIMIT_EAN13)
				? NUMBER_OF_BARS_EAN13
				: -1);
	}

	/**
	 * Pads with bars of alternating colour that copy the last width, or trims from the end, until
	 * lines holds exactly numberOfBars; the callers' size check keeps lines non-empty. The first
	 * 3, the middle 5 and the last 3 bars are then set to one module.
	 */
	private static void prepareLines(Vector lines, int numberOfBars) {
		for(int i = lines.size(); i < numberOfBars; i++) {
			Bar newBar = (Bar)lines.elementAt(i-1);
			lines.addElement(new Bar(!newBar.isBlack(), newBar.getWidth()));
		}
		while((lines.size() > numberOfBars)) {
			lines.removeElementAt(lines.size()-1);
		}
		for(int i = 0; i < 3; i++) {
			((Bar)lines.elementAt(i)).setNumber(1);
		}
		for(int i = numberOfBars/2 - 2; i <= numberOfBars/2 + 2; i++) {
			((Bar)lines.elementAt(i)).setNumber(1);
		}
		for(int i = numberOfBars - 3; i < numberOfBars; i++) {
			((Bar)lines.elementAt(i)).setNumber(1);
		}
	}

	// Distributes numberOfSeats modules among the given widths using the Huntington-Hill method.
	protected static int[] getHillHuntingtonSeats(long[] votes, int numberOfSeats) {
		// DIVISOR[k] is 1000·sqrt(k(k+1)); index 0 is unused because res starts at Long.MAX_VALUE,
		// which gives each party its first seat in index order before any division.
		long[] DIVISOR = new long[10];
		DIVISOR[1] = 1414L;
		DIVISOR[2] = 2449L;
		DIVISOR[3] = 3464L;
		DIVISOR[4] = 4472L;
		DIVISOR[5] = 5477L;
		DIVISOR[6] = 6480L;
		DIVISOR[7] = 7483L;
		DIVISOR[8] = 8485L;
		DIVISOR[9] = 9486L;
		int numParties = votes.length;
		int[] seats = new int[numParties];
		int[] divisor = new int[numParties];
		long[] res = new long[numParties];

		for(int i = 0; i < numParties; i++) {
			res[i] = Long.MAX_VALUE;
		}
		// Each seat goes to the highest priority votes/sqrt(n(n+1)), ties to the lower index; e.g.
		// widths 100, 100, 200, 300 give 70, 70, 141, 212 after one seat each, then seats to bar 3
		// (now 122), bar 2 (81) and bar 3, ending at 1, 1, 2, 3.
		for(int s = 0; s < numberOfSeats; s++) {
			long high = -1L;
			int winner = -1;
			for(int i = 0; i < numParties; i++) {
				if(res[i] > high) {
					high = res[i];
					winner = i;
				}
			}
			seats[winner]++;
			divisor[winner]++;
			res[winner] = (1000L * votes[winner])/DIVISOR[divisor[winner]];
		}
		return seats;
	}

	/**
	 * Only 13 or 8 characters are accepted; from the check digit leftwards the weights are 1, then
	 * 3, 1, 3, ..., and a sum ending in 0 is valid; e.g. 96385074 gives 4 + 21 + 0 + 15 + 8 + 9 +
	 * 6 + 27 = 90.
	 */
	protected boolean checkDigit(String myBarcode) {
		boolean result = false;
		boolean setThree;
		if(myBarcode.length() != 13 && myBarcode.length() != 8) {
			return result;
		}
		else {
			int total;
			if(myBarcode.length() == 13) {
				total = getValue(myBarcode.charAt(12));
			}
			else {
				total = getValue(myBarcode.charAt(7));
			}
			setThree = true;
			for(int i = myBarcode.length()-1; i > 0; i--) {
				if(setThree) {
					total = total + getValue(myBarcode.charAt(i - 1)) * 3;
					setThree = false;
				}
				else {
					total = total + getValue(myBarcode.charAt(i - 1));
					setThree = true;
				}
			}
			if(total % 10 == 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for a non-digit character.
	 */
	private int getValue(char character) {
		return Integer.parseInt(character + "");
	}

	/**
	 * Dividing the codes at positions 2 to 6 by 10 turns codes 0-9 into 0 and 10-19 into 1,
	 * building the five-character string that the String overload matches.
	 */
	protected int getFirstNumber(char[] barcode) {
		String prefix="";
		for(int i = 2; i < 7; i++) {
			prefix = prefix + barcode[i]/10;
		}
		return getFirstNumber(prefix);
	}

	/**
	 * Yields 256 when none of the ten patterns matches.
	 */
	protected int getFirstNumber(String data) {
		return "00000".equals(data) ? 0 :
							"01011".equals(data) ? 1 :
							"01101".equals(data) ? 2 :
							"01110".equals(data) ? 3 :
							"10011".equals(data) ? 4 :
							"11001".equals(data) ? 5 :
							"11100".equals(data) ? 6 :
							"10101".equals(data) ? 7 :
							"10110".equals(data) ? 8 :
							"11010".equals(data) ? 9 : 256;
	}

	// Maps a stripe pattern to its symbol code; UNKNOWN_CHARACTER if the pattern is unknown.
	protected char getChar(String digit) {
				return "101".equals(digit) 			? (char)START_STOP :
					"1011".equals(digit)				? (char)EXTENSION_START :
					"01".equals(digit)					? (char)EXTENSION_SEPARATE :
					"01010".equals(digit)				? (char)MIDDLE :
					"0001101".equals(digit)			? (char)(LEFT_ODD + 0) :
					"0011001".equals(digit)			? (char)(LEFT_ODD + 1) :
					"0010011".equals(digit)			? (char)(LEFT_ODD + 2) :
					"0111101".equals(digit) 		? (char)(LEFT_ODD + 3) :
					"0100011".equals(digit)			? (char)(LEFT_ODD + 4) :
					"0110001".equals(digit)			? (char)(LEFT_ODD + 5) :
					"0101111".equals(digit)			? (char)(LEFT_ODD + 6) :
					"0111011".equals(digit)			? (char)(LEFT_ODD + 7) :
					"0110111".equals(digit)			? (char)(LEFT_ODD + 8) :
					"0001011".equals(digit)			? (char)(LEFT_ODD + 9) :

					"0100111".equals(digit)		? (char)(LEFT_EVEN + 0) :
					"0110011".equals(digit)		? (char)(LEFT_EVEN + 1) :
					"0011011".equals(digit)		? (char)(LEFT_EVEN + 2) :
					"0100001".equals(digit)		? (char)(LEFT_EVEN + 3) :
					"0011101".equals(digit)		? (char)(LEFT_EVEN + 4) :
					"0111001".equals(digit)		? (char)(LEFT_EVEN + 5) :
					"0000101".equals(digit)		? (char)(LEFT_EVEN + 6) :
					"0010001".equals(digit)		? (char)(LEFT_EVEN + 7) :
					"0001001".equals(digit)		? (char)(LEFT_EVEN + 8) :
					"0010111".equals(digit)		? (char)(LEFT_EVEN + 9) :

					"1110010".equals(digit)		? (char)(RIGHT + 0) :
					"1100110".equals(digit)		? (char)(RIGHT + 1) :
					"1101100".equals(digit)		? (char)(RIGHT + 2) :
					"1000010".equals(digit)		? (char)(RIGHT + 3) :
					"1011100".equals(digit)		? (char)(RIGHT + 4) :
					"1001110".equals(digit)		? (char)(RIGHT + 5) :
					"1010000".equals(digit)		? (char)(RIGHT + 6) :
					"1000100".equals(digit)		? (char)(RIGHT + 7) :
					"1001000".equals(digit)		? (char)(RIGHT + 8) :
					"1110100".equals(digit)		? (char)(RIGHT + 9) : UNKNOWN_CHARACTER;
	}

	/**
	 * The recursion is one level per strip; length 0 or less yields null, and each level prepends
	 * getNextStrips(index, 1) to the result built for index+1.
	 */
	protected Vector getCharacter(int index, int length) {
		Vector result = null;
		if(length > 0) {
			result = getCharacter(index + 1, length - 1);
			result = prepend(result, getNextStrips(index, 1));
		}
		return result;
	}

	/**
	 * Stops at the first pattern that decodes to UNKNOWN_CHARACTER; valid is set only when every
	 * group decodes.
	 */
	protected char[] makeBarcode(int startPosition, int[] numberOfStrips) {
		int counter = 0;
		char[] myBarcode = new char[numberOfStrips.length];
		char digit;
		do{
			digit = decode(getCharacter(startPosition, numberOfStrips[counter]));
			if(digit != UNKNOWN_CHARACTER) {
				myBarcode[counter] = digit;
				// startPosition skips the group just decoded before counter moves on; slots after
				// a failed group stay at char 0.
				startPosition += numberOfStrips[counter++];
			}
		} while((digit != UNKNOWN_CHARACTER) && (counter < numberOfStrips.length));
		if(digit != UNKNOWN_CHARACTER) {
			valid = true;
		}
		return myBarcode;
	}

}
