/*
 * Measures a row of grey values: minimum, maximum, mean, a threshold between them, sub-pixel left
 * and right symbol edges and a bar count. The constructor runs computeBasics first because the
 * threshold needs min and max, and findBorders needs the threshold. Mean and borders are kept in
 * thousandths.
 */
package com.zaltarix.barme;

public class ImageStatistics {

	private static final int MAX_NUMBER_OF_STRIPS = 12;

	private int min;
	private int max;
	private int absoluteThreshold;
	private long average;
	private long leftBorder;
	private long rightBorder;
	private int numberOfBars;

	public ImageStatistics(int[] bitmap, long threshold) {
		computeBasics(bitmap);
		// The threshold is per mille between min and max; e.g. min 20, max 220, threshold 250
		// gives (750·20 + 250·220)/1000 = 70.
		this.absoluteThreshold = (int)(((1000L - threshold) * min + max * threshold) / 1000L);
		findBorders(bitmap);
	}

	public ImageStatistics(int[] bitmap) {
		this(bitmap, 500);
	}

	private void computeBasics(int[] bitmap) {
		if(bitmap == null || bitmap.length < 1) {
			return;
		}
		min = bitmap[0];
		max = bitmap[0];
		average = 0;
		for(int i = 0; i < bitmap.length; i++) {
			average += bitmap[i];
			if(bitmap[i] < min) {
				min = bitmap[i];
			}
			if(bitmap[i] > max) {
				max = bitmap[i];
			}
		}
		// Mean times 1000, e.g. 10, 20, 30 gives 20000; a null or empty bitmap leaves every field
		// at 0.
		average *= 1000L;
		average /= bitmap.length;
	}

	private void findBorders(int[] bitmap) {
		if(bitmap == null) {
			return;
		}
		leftBorder = 0L;
		rightBorder = (bitmap.length - 1L) * 1000L;
		if(bitmap.length < 3) {
			return;
		}
		int pos = bitmap.length;
		boolean wasBlack = (bitmap[pos / 2] < absoluteThreshold);
		int minStripe  = bitmap.length;
		int lastChange = -1;
		// Walks left from the centre; a stripe more than 12 times the narrowest seen so far ends
		// the scan, and the stripe crossing the centre is not counted here.
		for(int i = pos / 2; i >= 0; i--) {
			boolean isBlack = bitmap[i] < absoluteThreshold;
			if(isBlack != wasBlack) {
				wasBlack = isBlack;
				if(lastChange != -1) {
					int thisStripe = lastChange - i;
					if(thisStripe < minStripe) {
						minStripe = thisStripe;
					}
					else if(thisStripe >  MAX_NUMBER_OF_STRIPS * minStripe) {
						break;
					}
					numberOfBars++;
				}
				lastChange = i;
			}
		}
		if(lastChange >= 0) {
			long weight1 = bitmap[lastChange] - absoluteThreshold;
			if(weight1 <= 0L) {
				weight1 = -weight1;
			}
			long weight2 = bitmap[lastChange + 1] - absoluteThreshold;
			if(weight2 <= 0L) {
				weight2 = -weight2;
			}
			// Edge interpolated between pixels lastChange and lastChange+1; e.g. values 200 and 50
			// at pixels 40 and 41 with threshold 125 give 40500.
			leftBorder = lastChange * 1000 + (weight1*1000L)/(weight1 + weight2);
			wasBlack = (bitmap[pos / 2] < absoluteThreshold);
			lastChange = -1;
			// The right scan keeps minStripe from the left scan.
			for(int i = pos / 2; i < pos; i++) {
				boolean isBlack = bitmap[i] < absoluteThreshold;
				if(isBlack != wasBlack) {
					wasBlack = isBlack;
					if(lastChange != -1) {
						int thisStripe = i - lastChange;
						if(thisStripe < minStripe) {
							minStripe = thisStripe;
						}
						else if(thisStripe >  MAX_NUMBER_OF_STRIPS * minStripe) {
							break;
						}
						numberOfBars++;
					}
					lastChange = i;
				}
			}
			if(lastChange >= 0) {
				weight1 = bitmap[lastChange - 1] - absoluteThreshold;
				if(weight1 <= 0L) {
					weight1 = -weight1;
				}
				weight2 = bitmap[lastChange] - absoluteThreshold;
				if(weight2 <= 0L) {
					weight2 = -weight2;
				}
				rightBorder = (lastChange - 1) * 1000L + (weight1 * 1000L) / (weight1 + weight2);
				// Counts the centre stripe that neither scan counted; without a change on a side,
				// that border keeps its default.
				numberOfBars++;
			}
		}
	}

	public int getMin(){
		return min;
	}

	public int getMax(){
		return max;
	}

	public int getAbsoluteThreshold(){
		return absoluteThreshold;
	}

	public long getAverage() {
		return average;
	}

	public long getLeftBorder() {
		return leftBorder;
	}

	public long getRightBorder() {
		return rightBorder;
	}

	public int getNumberOfBars() {
		return numberOfBars;
	}

	public long getSymbolWidth() {
		return rightBorder - leftBorder;
	}

	public String toString() {
		return "min="+min+" max="+max+" avg.="+average+" thresh="+absoluteThreshold+" left="+leftBorder+" right="+rightBorder+" #bars="+numberOfBars;
	}

}
