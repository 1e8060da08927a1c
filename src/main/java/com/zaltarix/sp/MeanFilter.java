/*
 * Replaces each sample with the integer mean of an order_-wide window around it, clipped at the
 * array ends.
 */
package com.zaltarix.sp;

/**
 * (Gleitender)
 * Mittelwertfilter
 * 
 *
 */
public class MeanFilter {

	public static int[] meanFilter(int[] pData,
			int[] pData2, int noOfPixels, int order_) {
		if (pData2 == null)
			pData2 = new int[noOfPixels];

		if(order_ < 1 || noOfPixels < 2) {
			System.arraycopy(pData, 0, pData2, 0, noOfPixels);
			return pData2;
		}
		
		for (int i = 0; i < noOfPixels; i++) {
			// The window is [i - order_/2, i + (order_+1)/2). For example, order 3 at i = 0 clips
			// to indices 0..1 and divides by 2.
			int start = i - (order_ / 2);
			start = start<0?0:start;
			int stop = i + ((order_+1) / 2);
			stop = stop>noOfPixels?noOfPixels:stop;
			long sum=0;
			for (int j = start; j < stop; j++) {
				sum += pData[j];
			}
			if (start < stop)
				pData2[i] = (int) (sum / (stop - start));
			else
				pData2[i] = pData[i];

		}
		return pData2;
	}
	
}
