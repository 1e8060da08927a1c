package com.zaltarix.sp;

public class BinomialFilter {

	/**
	 * Applies order_ binomial passes in chunks of at most 16, so each chunk's right shift stays
	 * small; pData is never written.
	 */
	public static int[] binomialFilter(int[] pData,
			int[] pData2, int noOfPixels, int order_) {

		int[] tempPixelsA = new int[pData.length];

		// Only the first noOfPixels values are copied; the rest of the copy stays zero.
		System.arraycopy(pData, 0, tempPixelsA, 0, noOfPixels);

		if (pData2 == null)
			pData2 = new int[noOfPixels];
		// The chunks swap buffers, so the result may end up in the copy; it is then copied out.
		int[] out = pData2;

		for (int p = 0; p < (order_ / 16); p++) {
			binomialFilterImpl(tempPixelsA, pData2, noOfPixels, 16);
			// Swap so the next chunk reads the previous chunk's output.
			int[] tmpBuf = tempPixelsA;
			tempPixelsA = pData2;
			pData2 = tmpBuf;
		}
		if ((order_ % 16) > 0) {
			binomialFilterImpl(tempPixelsA, pData2, noOfPixels, order_ % 16);
		} else {
			// With order_ a multiple of 16 (including 0) the result already sits in tempPixelsA
			// and is copied out below.
			pData2 = tempPixelsA;
		}
		if (pData2 != out)
			System.arraycopy(pData2, 0, out, 0, noOfPixels);
		return out;
	}

	private static int[] binomialFilterImpl(int[] pData, int[] pData2,
			int noOfPixels, int order_) {

		int[] tempPixelsA = pData;

		if (pData2 == null)
			pData2 = new int[noOfPixels];

		int[] tempPixelsB = pData2;

		for (int r = 0; r < order_; r++) {
			// Alternating the write offset keeps the output centred instead of drifting one pixel
			// per pass.
			int shift = r % 2;
			for (int c = 0; c < noOfPixels - 1; c++) {
				int i = c + shift;
				tempPixelsB[i] = tempPixelsA[i - shift]
						+ tempPixelsA[i + 1 - shift];
			}

			// The edge value not produced by this pass is copied from its neighbour; noOfPixels
			// must be at least 2.
			if (shift == 0) {
				tempPixelsB[noOfPixels - 1] = tempPixelsB[noOfPixels - 2];
			} else {
				tempPixelsB[0] = tempPixelsB[1];
			}

			int[] tmpBuf = tempPixelsA;
			tempPixelsA = tempPixelsB;
			tempPixelsB = tmpBuf;

		}

		for (int i = 0; i < noOfPixels; i++) {
			// Each pass doubles the sum, so dividing by 2^order_ restores the scale, e.g. order 3
			// divides by 8.
			pData2[i] = tempPixelsA[i]>>order_;
		}

		return pData2;

	}

}
