/*
 * Restores a one-dimensional int signal by Landweber steps: blur the estimate, blur its residual
 * against src again with the same filters, and add a scaled share to the estimate. Each round
 * tries three step sizes from the current estimate, keeps the candidate with the smallest new
 * residual and shifts or narrows the step window around it. Rounds end after the given count or
 * once the residual falls by less than 0.1 percent, which also prints the round and error.
 */
package com.zaltarix.fixpoint.sp;

import com.zaltarix.fixpoint.Fixpoint;
import com.zaltarix.sp.BinomialFilter;
import com.zaltarix.sp.CircleFilter;
import com.zaltarix.sp.MeanFilter;

/** Landweber restoration */
public class LandweberRestoration {

    /**
     * A round whose residual is not below 0.999 times the previous one stops the search.
     */
    private static final long CONVERGENCE = 999L;   // 0.999

    /** Use binomial filter for sharpening */
    public static final int FILTER_BINOMIAL = 0x1;
    /** Use mean filter for sharpening */
    public static final int FILTER_RECTANGLE = 0x2;
    /** Use circle filter for sharpening */
    public static final int FILTER_CIRCLE = 0x4;
    /** Use smallshift filter for sharpening */
    public static final int FILTER_SMALLSHIFT = 0x8;

    /** Default number of iterations */
    public static final int DEFAULT_ITERATIONS = 300;


    public static int[] sharpen(int[] src, int[] result, int length, int order, int type) {
        return sharpen(src, result, length, order, DEFAULT_ITERATIONS, type);
    }

    public static int[] sharpen(int[] src, int[] result, int length, int order, int iterations, int type) {
        // result is the starting estimate, and a new array starts from zeros; after any round the
        // returned array is a new candidate array, so callers must use the return value.
        if (result == null) result = new int[length];

        int k, l;
        int[][] tempResult = new int[3][];
        int[] temp = new int[length];
        long[] lambda = new long[3];
        // Step window 0.1, 0.5 and 1.0 in fixpoint.
        lambda[0] = 100L;
        lambda[1] = 500L;
        lambda[2] = 1000L;
        long[] error = new long[3];
        // Largest start value for which the convergence check cannot overflow
        long oldError = Long.MAX_VALUE / CONVERGENCE;
        long currentError;

        for (k = 0; k < iterations; ++k) {
            for (l = 0; l < 3; ++l) {
                tempResult[l] = new int[length];
                System.arraycopy(result, 0, tempResult[l], 0, length);
                // Relaxation 1.0 keeps lambda fixed. This call's residual belongs to the old
                // estimate, so a second step on a copy is run only to measure the candidate's
                // residual, which overwrites error[l].
                error[l] = sharpenImpl(src, tempResult[l], length, order, lambda[l], 1, Fixpoint.PRECISION, type);
                System.arraycopy(tempResult[l], 0, temp, 0, length);
                error[l] = sharpenImpl(src, temp, length, order, lambda[l], 1, Fixpoint.PRECISION, type);
            }

            // Ties favour the smaller step.
            if (error[0] <= error[1] && error[0] <= error[2]) {
                result = tempResult[0];
                // Smallest step best: the window moves down, e.g. 100, 500, 1000 becomes 100, 100,
                // 500.
                lambda[2] = lambda[1];
                lambda[1] = lambda[0];
                // The window moves towards smaller steps, with the new low value kept at 0.1 or more.
                lambda[0] = Math.max(100L, 2 * lambda[1] - lambda[2]);
                currentError = error[0];
            } else if (error[1] <= error[2]) {
                result = tempResult[1];
                // Middle step best: both ends close in halfway, e.g. 100, 500, 1000 becomes 300,
                // 500, 750.
                lambda[2] = (lambda[2] + lambda[1]) / 2;
                lambda[0] = (lambda[0] + lambda[1]) / 2;
                currentError = error[1];
            } else {
                result = tempResult[2];
                // Largest step best: the window moves up by its last spacing, e.g. 100, 500, 1000
                // becomes 500, 1000, 1500.
                lambda[0] = lambda[1];
                lambda[1] = lambda[2];
                lambda[2] = 2 * lambda[1] - lambda[0];
                currentError = error[2];
            }

            // The estimate chosen in this round is kept even when the search stops here.
            if (currentError > oldError * CONVERGENCE / 1000) {
                System.out.println("Iterations: " + k + ", Error: " + currentError);
                break;
            }

            oldError = currentError;
        }

        return result;
    }

    /**
     * Unlike the sharpener, result is not reset from src, so each call refines the caller's
     * current estimate.
     */
    private static long sharpenImpl(int[] src, int[] result, int length, int order, long lambda, int iterations, long relaxation, int type) {
        int i, j;
        int error;
        long rms;

        int[] blurred = new int[length];

        rms = 0;
        for (j = 0; j < iterations; ++j) {
            System.arraycopy(result, 0, blurred, 0, length);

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
                // The residual replaces blurred so that the second filter pass acts on it.
                blurred[i] = error;
            }

            if ((type & FILTER_BINOMIAL) != 0)
                blurred = BinomialFilter.binomialFilter(blurred, null, length, order);
            if ((type & FILTER_RECTANGLE) != 0)
                blurred = MeanFilter.meanFilter(blurred, null, length, order);
            if ((type & FILTER_CIRCLE) != 0)
                blurred = CircleFilter.circleFilter(blurred, null, length, order);
            if ((type & FILTER_SMALLSHIFT) != 0)
                blurred = MeanFilter.meanFilter(blurred, null, length, 2);

            for (i = 0; i < length; ++i) result[i] += (blurred[i] * lambda / Fixpoint.PRECISION);

            lambda = lambda * relaxation / Fixpoint.PRECISION;
        }

        // Mean squared residual before the last update, in fixpoint; residual 2 on all 4 samples
        // gives 16*1000/4 = 4000.
        return rms * Fixpoint.PRECISION / length;
    }

}
