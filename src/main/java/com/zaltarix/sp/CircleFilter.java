/*
 * Smooths a one-dimensional integer signal with a weighted moving average, using weights taken
 * from Fixpoint.sqrt of 1000*(l*l - j*j).
 */
package com.zaltarix.sp;

import com.zaltarix.fixpoint.Fixpoint;

/**
 * Spezialfilter
 * 
 *
 */
public class CircleFilter {

	public static int[] circleFilter(int[] pData,
			int[] pData2, int noOfPixels, int order_) {
		
		if (pData2 == null)
			pData2 = new int[noOfPixels];
		
		if(order_ < 2 || noOfPixels < 2) {
			System.arraycopy(pData, 0, pData2, 0, noOfPixels);
			return pData2;
		}
		
		int l = order_/2;
		
		long[] weight = new long[l];
		
		for (int j = 0; j < l; j++)
			weight[j] = Fixpoint.sqrt(1000*(l*l - j*j));

		for (int i = 0; i < noOfPixels; i++) {
			long sum = 0;
			long div = 0;

			// Starts at j = 1 because the right-hand loop already counts the centre. At the edges,
			// missing samples drop out of both sum and div. Order 2 or 3 gives l = 1, so only
			// weight[0] applies and each output equals its input.
			for (int j = 1; j < l && i - j >= 0; j++) {
				sum += weight[j] * pData[i - j];
				div += weight[j];
			}
			for (int j = 0; j < l && i + j < noOfPixels; j++) {
				sum += weight[j] * pData[i + j];
				div += weight[j];
			}

			pData2[i] = (int) (sum / div);
		}
		return pData2;
	}
}
