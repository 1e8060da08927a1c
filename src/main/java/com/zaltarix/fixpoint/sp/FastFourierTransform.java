/*
 * Fixpoint fast Fourier transform of sample arrays. extendToPowerOf2 pads an array to a
 * power-of-two length, and fftRadix2 then transforms real and imaginary parts in place. The
 * transform runs nu butterfly stages whose twiddle angles come from bitrev and the table-based
 * Fixpoint.sin and cos. It then swaps entries out of bit-reversed order and scales every value by
 * 1/sqrt(n), so forward and backward calls apply the same factor.
 */
package com.zaltarix.fixpoint.sp;

import com.zaltarix.fixpoint.Fixpoint;

/**
 * Fast Fourier Transform.
 */
public class FastFourierTransform {

    public static int[] extendToPowerOf2(int[] in) {
        int length = in.length;
        int n;
        // n becomes the smallest power of two not below length, e.g. 8 for length 5; a length that
        // is already a power of two returns the input array itself, not a copy.
        for (n = 1; n < length; n <<= 1) {}
        if (n != length) {
            int[] result = new int[n];
            System.arraycopy(in, 0, result, 0, length);
            for (int i = length; i < n; ++i) {
                // Padding blends a mirror of the tail with the head, so the values run back
                // towards in[0] and the periodic extension stays smooth; for length 5, n 8: index
                // 5 = in[4], index 6 = (667*in[3] + 333*in[1])/1000, index 7 = (334*in[2] +
                // 666*in[0])/1000.
                long weight = (i - length) * Fixpoint.PRECISION / (n - length);
                result[i] = (int) (((Fixpoint.PRECISION - weight) * in[length - 1 - (i - length)] + in[n - 1 - i] * weight) / Fixpoint.PRECISION);
            }
            in = result;
        }
        return in;
    }

    public static long[] extendToPowerOf2(long[] in) {
        int length = in.length;
        int n;
        for (n = 1; n < length; n <<= 1) {}
        if (n != length) {
            long[] result = new long[n];
            System.arraycopy(in, 0, result, 0, length);
            for (int i = length; i < n; ++i) {
                long weight = (i - length) * Fixpoint.PRECISION / (n - length);
                result[i] = ((Fixpoint.PRECISION - weight) * in[length - 1 - (i - length)] + in[n - 1 - i] * weight) / Fixpoint.PRECISION;
            }
            in = result;
        }
        return in;
    }

    public static void fftRadix2(long[] xre, long[] xim, boolean backward) {
        int n = xre.length;
        int i;

        // Finds nu with 2^nu >= n; for n = 1, nu is 0 and no butterfly stage runs.
        for (i = 0; (1 << i) < n; ++i)
            ;
        int nu = i;                 // n = 2 ** nu
        int n2 = n / 2;
        int nu1 = nu - 1;
        int k = 0;

        // Each stage handles groups of n2 butterflies pairing k with k + n2; nu1 shifts k so that
        // its top bits, bit-reversed, select the twiddle angle, and n2 halves after every stage.
        for (int l = 1; l <= nu; ++l) {
            while (k < n) {
                for (i = 1; i <= n2; ++i) {
                    long arg = (Fixpoint.PI2 * bitrev(k >> nu1, nu)) / n;
                    long c = Fixpoint.cos(arg);
                    long s = Fixpoint.sin(arg);
                    // Forward multiplies the partner by cos - i*sin, backward by cos + i*sin.
                    if (backward) s = -s;

                    // 1 butterfly:
                    long tr = (xre[k + n2] * c + xim[k + n2] * s) / Fixpoint.PRECISION;
                    long ti = (xim[k + n2] * c - xre[k + n2] * s) / Fixpoint.PRECISION;
                    xre[k + n2] = xre[k] - tr;
                    xim[k + n2] = xim[k] - ti;
                    xre[k] += tr;
                    xim[k] += ti;

                    ++k;
                }
                // Skips the partner half already updated by this group's butterflies.
                k += n2;
            }
            k = 0;
            --nu1;
            n2 /= 2;
        }

        // Each index is swapped with its bit reversal once (only when r > k), bringing the stage
        // output into natural order.
        for (k = 0; k < n; ++k) {
            int r = bitrev(k, nu);
            if (r > k) {
                long tr = xre[k];
                long ti = xim[k];
                xre[k] = xre[r];
                xim[k] = xim[r];
                xre[r] = tr;
                xim[r] = ti;
            }
        }

        // sqrt of n*PRECISION is sqrt(n) in fixpoint; for n = 4 it is 2000, so each value is
        // halved.
        long sqrtn = Fixpoint.sqrt(n * Fixpoint.PRECISION);
        for (k = 0; k < n; ++k) {
            xre[k] = xre[k] * Fixpoint.PRECISION / sqrtn;
            xim[k] = xim[k] * Fixpoint.PRECISION / sqrtn;
        }
    }

    /**
     * Reverses the lowest nu bits of j, e.g. bitrev(1, 2) = 2 (01 to 10) and bitrev(3, 2) = 3.
     */
    private static int bitrev(int j, int nu) {
        int j1 = j;
        int k = 0;
        for (int i = 1; i <= nu; ++i) {
            int j2 = j1 / 2;
            k = 2 * k + j1 - 2 * j2;
            j1 = j2;
        }
        return k;
    }
}
