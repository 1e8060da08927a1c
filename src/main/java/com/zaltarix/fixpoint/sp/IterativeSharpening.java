/*
 * Sharpens a one-dimensional int signal by repeatedly blurring the current estimate with the
 * filters picked by the type bits and adding a damped share of the difference from the source.
 * sharpenImpl runs the iterations and returns the last mean squared residual, while the overloads
 * supply default step, iteration count and relaxation. The four-argument sharpen also searches the
 * filter order between MIN_ORDER and MAX_ORDER; each trial overwrites result, so the chosen order
 * is run once more at the end.
 */
package com.zaltarix.fixpoint.sp;

import com.zaltarix.fixpoint.Fixpoint;
import com.zaltarix.sp.BinomialFilter;
import com.zaltarix.sp.CircleFilter;
import com.zaltarix.sp.MeanFilter;

/** Image sharpener */
public class IterativeSharpening {

    /** Flag: use binomial filter for sharpening */
    public static final int FILTER_BINOMIAL = 0x1;
    /** Flag: use rectangle filter for sharpening */
    public static final int FILTER_RECTANGLE = 0x2;
    /** Flag: use circle filter for sharpening */
    public static final int FILTER_CIRCLE = 0x4;
    /** Flag: Use a extra smalshift filter for even less corner effects */
    public static final int FILTER_SMALLSHIFT = 0x8;

    /**
     * Initial step factor 0.3 applied to each residual.
     */
    public static final long DEFAULT_LAMBDA = 300L;
    public static final int DEFAULT_ITERATIONS = 20;

    public static final int MIN_ORDER = 1;
    public static final int MAX_ORDER = 16;

    /**
     * The step is multiplied by this after every iteration, e.g. 300, 264, 232.
     */
    public static final long DEFAULT_RELAXATION = 880L; // 0.88


    public static int[] sharpen(int[] src, int[] result, int length, int type) {
        if(result == null) result = new int[length];

        // Find optimum filter order parameter
        int leftIndex = MIN_ORDER;
        int rightIndex = MAX_ORDER;
        long leftRMS;
        long rightRMS;

        // Residuals are divided by order squared to compare orders; each trial starts again from
        // src, so trials do not build on each other.
        leftRMS = sharpenImpl(src, result, length, leftIndex, type) / leftIndex / leftIndex;
        rightRMS = sharpenImpl(src, result, length, rightIndex, type) / rightIndex / rightIndex;

        // The side with the larger penalised residual moves to the midpoint until the two orders
        // are adjacent; from 1 and 16 the first order tested is 8.
        while (leftIndex < rightIndex - 1) {
            if (leftRMS >= rightRMS) {  // Search right side
                leftIndex = (leftIndex + rightIndex) / 2;
                leftRMS = sharpenImpl(src, result, length, leftIndex, type) / leftIndex / leftIndex;
            } else {                    // Search left side
                rightIndex = (leftIndex + rightIndex) / 2;
                rightRMS = sharpenImpl(src, result, length, rightIndex, type) / rightIndex / rightIndex;
            }
        }
        // Keeps the order with the smaller residual, the left one on a tie.
        if (leftRMS > rightRMS) leftIndex = rightIndex;

        // Finale sharpening
        sharpenImpl(src, result, length, leftIndex, type);

        return result;
    }

    public static int[] sharpen(int[] src, int[] result, int length, int order, int type) {
        return sharpen(src, result, length, order, DEFAULT_LAMBDA, DEFAULT_ITERATIONS, type);
    }

    public static int[] sharpen(int[] src, int[] result, int length, int order, int iterations, int type) {
        return sharpen(src, result, length, order, DEFAULT_LAMBDA, iterations, type);
    }

    public static int[] sharpen(int[] src, int[] result, int length, int order, long lambda, int iterations, int type) {
        return sharpen(src, result, length, order, lambda, iterations, DEFAULT_RELAXATION, type);
    }

    public static int[] sharpen(int[] src, int[] result, int length, int order, long lambda, int iterations, long relaxation, int type) {
        if(result == null) result = new int[length];
        sharpenImpl(src, result, length, order, lambda, iterations, relaxation, type);
        return result;
    }

    private static long sharpenImpl(int[] src, int[] result, int length, int order, int type) {
        return sharpenImpl(src, result, length, order, DEFAULT_LAMBDA, DEFAULT_ITERATIONS, DEFAULT_RELAXATION, type);
    }

    private static long sharpenImpl(int[] src, int[] result, int length, int order, long lambda, int iterations, long relaxation, int type) {
        int i, j;
        int error;
        long rms;

        // The estimate starts from src; arrays must hold at least length entries, and a length of
        // 0 makes the final division throw.
        System.arraycopy(src, 0, result, 0, length);

        int[] blurred = new int[length];

        rms = 0;
        for (j = 0; j < iterations; ++j) {
            System.arraycopy(result, 0, blurred, 0, length);

            // Selected filters run in this fixed order, each on the previous output; with no flag
            // set blurred stays an unfiltered copy.
            if ((type & FILTER_BINOMIAL) != 0)
                blurred = BinomialFilter.binomialFilter(blurred, null, length, order);
            if ((type & FILTER_RECTANGLE) != 0)
                blurred = MeanFilter.meanFilter(blurred, null, length, order);
            if ((type & FILTER_CIRCLE) != 0)
                blurred = CircleFilter.circleFilter(blurred, null, length, order);
            if ((type & FILTER_SMALLSHIFT) != 0)
                blurred = MeanFilter.meanFilter(blurred, null, length, 2);

            rms = 0;
            for (i = 0; i < length; ++i) {
                error = src[i] - blurred[i];
                rms += error * error;
                // The step is fixpoint: error 10 with lambda 300 adds 3.
                result[i] += error * lambda / Fixpoint.PRECISION;
            }

            lambda = lambda * relaxation / Fixpoint.PRECISION;
        }
        // Squared residuals of the last iteration, measured before its update, as a fixpoint mean
        // per sample.
        return rms * Fixpoint.PRECISION / length;
    }

}
