/*
 * Tests fixed-point signal processing: an FFT and a real-input Fourier transform, finding the main
 * mode of a periodic scan line, three restorations that must make a blurred bar steeper, and mean,
 * binomial and circle filters checked for length, constant input, caller buffers and their ends.
 * Each restoration is scored by steepness, which is the largest step between neighbours relative
 * to the value range.
 */
package com.zaltarix.fixpoint.sp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltarix.fixpoint.Fixpoint;
import com.zaltarix.sp.BinomialFilter;
import com.zaltarix.sp.CircleFilter;
import com.zaltarix.sp.MeanFilter;

import org.junit.Test;

public class SignalProcessingTest {

	/** A bar of 900 from index 16 to 47 on 100, blurred by a mean filter of order 8. */
	private static int[] blurredBar() {
		// The unblurred bar steps straight from 100 to 900, so its steepness would be 800 * 1000 /
		// 800 = 1000; the mean filter spreads that step over several samples.
		int[] bar = new int[64];
		for (int i = 0; i < bar.length; i++)
			bar[i] = i < 16 || i >= 48 ? 100 : 900;
		return MeanFilter.meanFilter(bar, null, bar.length, 8);
	}

	/** The largest step between neighbours, in thousandths of the value range. */
	private static int steepness(int[] x) {
		int max = 0, low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
		for (int i = 0; i < x.length; i++) {
			low = Math.min(low, x[i]);
			high = Math.max(high, x[i]);
			if (i > 0)
				max = Math.max(max, Math.abs(x[i] - x[i - 1]));
		}
		// The input needs at least two distinct values, because high - low of zero throws
		// ArithmeticException.
		return max * 1000 / (high - low);
	}

	@Test
	public void fftOfASinePeaksAtItsBin() {
		long[] re = new long[32];
		long[] im = new long[32];
		for (int i = 0; i < 32; i++)
			re[i] = Fixpoint.sin(Fixpoint.PI2 * 5 * i / 32);
		FastFourierTransform.fftRadix2(re, im, false);
		// The search covers bins 1 to 15 only, which skips the DC bin 0 and the mirrored upper
		// half.
		int peak = 1;
		for (int i = 1; i < 16; i++)
			if (Math.abs(re[i]) + Math.abs(im[i]) > Math.abs(re[peak]) + Math.abs(im[peak]))
				peak = i;
		assertEquals(5, peak);
	}

	/**
	 * The timeout makes the test fail instead of hang if a one-sample input never ends the
	 * transform.
	 */
	@Test(timeout = 10000)
	public void fftOfOneSampleIsTheSample() {
		long[] re = { 1234 }, im = { 0 };
		FastFourierTransform.fftRadix2(re, im, false);
		assertEquals(1234, re[0]);
	}

	@Test
	public void realInputTransformGivesBinHalfN() {
		// The signal alternates every sample, so all its energy lies at bin N/2 = 4.
		long[] in = { 1000, -1000, 1000, -1000, 1000, -1000, 1000, -1000 };
		long[] re = new long[8], im = new long[8], reC = new long[8], imC = new long[8];
		Fourier.fourierTransform(in, null, false, re, im);
		Fourier.fourierTransform(in, new long[8], false, reC, imC);
		// 2828 is 8 * 1000 / sqrt(8), the eight aligned samples summed and scaled by one over the
		// square root of N.
		assertEquals(2828, re[4], 5);
		// A null imaginary input must give the same spectrum as an all-zero one.
		assertArrayEquals(reC, re);
	}

	@Test
	public void mainModeOfALongScanLine() {
		int[] bars = new int[1024];
		for (int i = 0; i < bars.length; i++)
			bars[i] = i % 16 < 8 ? 255 : 0;
		// A period of 16 samples over 1024 samples gives 1024 / 16 = 64 cycles.
		assertEquals(64, Fourier.getMainMode(bars));
	}

	@Test
	public void restorationsMakeABlurredStepSteeper() {
		int[] blurred = blurredBar();
		int before = steepness(blurred);
		// The Wiener filter must more than double the steepness; the two iterative methods only
		// need to raise it.
		assertTrue(steepness(WienerFilter.filter(blurred, WienerFilter.PSF_RECTANGLE, 8, 1, null)) > 2 * before);
		assertTrue(steepness(LandweberRestoration.sharpen(blurred, null, 64, 8, LandweberRestoration.FILTER_RECTANGLE)) > before);
		assertTrue(steepness(IterativeSharpening.sharpen(blurred, null, 64, 8, IterativeSharpening.FILTER_RECTANGLE)) > before);
	}

	@Test
	public void filtersKeepLengthAndConstant() {
		int[] constant = new int[20];
		java.util.Arrays.fill(constant, 500);
		for (int[] out : new int[][] { MeanFilter.meanFilter(constant, null, 20, 5),
				BinomialFilter.binomialFilter(constant, null, 20, 4), CircleFilter.circleFilter(constant, null, 20, 6) }) {
			assertEquals(20, out.length);
			for (int v : out)
				assertEquals(500, v);
		}
	}

	@Test
	public void meanFilterTakesTheLastSample() {
		int[] ramp = new int[12];
		for (int i = 0; i < ramp.length; i++)
			ramp[i] = 10 * i;
		int[] out = MeanFilter.meanFilter(ramp, null, 12, 3);
		// The ramp rises by 10 a sample to 110 at index 11, so these two values pin how the filter
		// treats the last samples.
		assertArrayEquals(new int[] { 100, 105 }, java.util.Arrays.copyOfRange(out, 10, 12));
	}

	@Test
	public void binomialFilterFillsTheCallersBuffer() {
		int[] bar = new int[64];
		for (int i = 16; i < 48; i++)
			bar[i] = 1000;
		int[] own = new int[64];
		// The output made into a new array with a null buffer is the reference for the caller's
		// own buffer.
		int[] expected = BinomialFilter.binomialFilter(bar, null, 64, 20);
		BinomialFilter.binomialFilter(bar, own, 64, 20);
		assertArrayEquals(expected, own);
	}

	@Test
	public void circleFilterIsSymmetricAtBothEnds() {
		int[] first = new int[10], last = new int[10];
		first[0] = 1000;
		last[9] = 1000;
		int[] a = CircleFilter.circleFilter(first, null, 10, 6);
		// An impulse at the first index and one at the last must give mirrored outputs.
		int[] b = CircleFilter.circleFilter(last, null, 10, 6);
		for (int i = 0; i < 10; i++)
			assertEquals(a[i], b[9 - i]);
	}
}
