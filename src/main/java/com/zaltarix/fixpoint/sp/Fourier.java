/*
 * Direct O(N^2) discrete Fourier transforms in fixpoint, and spectral features computed from them.
 * Each transform first fills a table of cos and sin at the N roots of unity and indexes it with
 * (f*i) % N, so only N trigonometric calls are made. The power spectrum is built for real input
 * and its lower half mirrored onto the upper; the feature methods read bins 1 to N/2 - 1 of it,
 * leaving out the DC bin. The int overloads of the features scale samples by PRECISION and call
 * the long versions.
 */
package com.zaltarix.fixpoint.sp;

import com.zaltarix.fixpoint.Fixpoint;

/** Fourier transform */
public class Fourier {

    public static int[] powerSpectrum(int[] x) {
        int N = x.length;
        int f, i;
        int[] spectrum = new int[N];
        long[] unitRoot = new long[2 * N];

        // unitRoot[0..N-1] holds cos(2*pi*i/N) and unitRoot[N..2N-1] holds sin(-2*pi*i/N), both
        // with precision 1000; the angle passed in is itself a fixpoint value.
        for (i = 0; i < N; ++i) {
            unitRoot[i] = Fixpoint.cos(Fixpoint.PI2 * i / N);
            unitRoot[N + i] = Fixpoint.sin(-Fixpoint.PI2 * i / N);
        }

        for (f = 0; f < N / 2; ++f) {
            long sinsum = 0, cossum = 0;
            for (i = 0; i < N; ++i) {
                // The phase f*i/N only matters modulo N, so one table lookup serves every product.
                int arg = (f * i) % N;
                cossum += x[i] * unitRoot[arg];
                sinsum += x[i] * unitRoot[N + arg];
            }
            // Raw int samples times 1000-scale roots give sums scaled by 1000, so the square is
            // divided twice by PRECISION and then by N.
            spectrum[f] = (int) ((cossum * cossum + sinsum * sinsum)
                / Fixpoint.PRECISION / Fixpoint.PRECISION / N);
            // Real input gives a symmetric power spectrum, so bin N - f copies bin f.
            if (f > 0) spectrum[N - f] = spectrum[f];
        }
        return spectrum;
    }

    public static long[] powerSpectrum(long[] x) {
        int N = x.length;
        int f, i;
        long[] spectrum = new long[N];
        long[] unitRoot = new long[2 * N];

        for (i = 0; i < N; ++i) {
            unitRoot[i] = Fixpoint.cos(Fixpoint.PI2 * i / N);
            unitRoot[N + i] = Fixpoint.sin(-Fixpoint.PI2 * i / N);
        }

        for (f = 0; f < N / 2; ++f) {
            long sinsum = 0, cossum = 0;
            for (i = 0; i < N; ++i) {
                int arg = (f * i) % N;
                // Fixpoint samples: each product is brought back to precision 1000 before summing,
                // so the square needs one PRECISION division.
                cossum += x[i] * unitRoot[arg] / Fixpoint.PRECISION;
                sinsum += x[i] * unitRoot[N + arg] / Fixpoint.PRECISION;
            }
            spectrum[f] = (cossum * cossum + sinsum * sinsum) / Fixpoint.PRECISION / N;
            if (f > 0) spectrum[N - f] = spectrum[f];
        }
        return spectrum;
    }

    public static void fourierTransform(long[] inRe, long[] inIm, boolean backward, long[] outRe, long[] outIm) {
        int N = inRe.length;
        long[] unitRoot = new long[2 * N];
        int sign;

        if (backward) sign = 1;
        else sign = -1;

        // sqrt(N*PRECISION) is sqrt(N) in fixpoint, giving 1/sqrt(N) scaling in both directions;
        // for N = 4 it is 2000 and outputs are the sums halved.
        long sqrtN = Fixpoint.sqrt(N * Fixpoint.PRECISION);

        int i;
        for (i = 0; i < N; ++i) {
            unitRoot[i] = Fixpoint.cos(Fixpoint.PI2 * i / N);
            unitRoot[N + i] = Fixpoint.sin(sign * Fixpoint.PI2 * i / N);
        }

        for (int f = 0; f < N; ++f) {
            long sinsum = 0, cossum = 0;
            for (i = 0; i < N; ++i) {
                // Accumulates (inRe + i*inIm) * (cos + i*sin) with the sign chosen above; a null
                // inIm treats the input as real.
                int arg = (f * i) % N;
                cossum += inRe[i] * unitRoot[arg] / Fixpoint.PRECISION;
                if (inIm != null) cossum -= inIm[i] * unitRoot[N + arg] / Fixpoint.PRECISION;
                sinsum += inRe[i] * unitRoot[N + arg] / Fixpoint.PRECISION;
                if (inIm != null) sinsum += inIm[i] * unitRoot[arg] / Fixpoint.PRECISION;
            }
            // outRe and outIm are filled in place and must hold at least N entries.
            outRe[f] = Fixpoint.PRECISION * cossum / sqrtN;
            outIm[f] = Fixpoint.PRECISION * sinsum / sqrtN;
            // For real input bin N - f is the complex conjugate of bin f; bin 0 has no mirror
            // because index N is out of range.
            if (inIm == null && f > 0) {
                outRe[N - f] = outRe[f];
                outIm[N - f] = -outIm[f];
                // Stops after bin N/2; the outputs past it are filled by the mirror.
                if (f >= N / 2) break;
            }
        }
    }

    public static int getMainMode(int[] x) {
        int xMax = 0;
        int[] spectrum = powerSpectrum(x);
        long max = -1;
        // Ties keep the lower bin because of the strict comparison; fewer than 4 samples leave the
        // loop empty and give 0.
        for (int i = 1; i < x.length / 2; ++i) {
            if (spectrum[i] > max) {
                max = spectrum[i];
                xMax = i;
            }
        }
        return xMax;
    }

    public static int getMainMode(long[] x) {
        int xMax = 0;
        long[] spectrum = powerSpectrum(x);
        long max = -1;
        for (int i = 1; i < x.length / 2; ++i) {
            if (spectrum[i] > max) {
                max = spectrum[i];
                xMax = i;
            }
        }
        return xMax;
    }

    public static long getCutOffFrequency(int[] x, int percentage) {
        long[] newX = new long[x.length];
        // Samples become fixpoint values, e.g. 3 becomes 3000.
        for(int i = 0; i < x.length; ++i) newX[i] = x[i] * Fixpoint.PRECISION;
        return getCutOffFrequency(newX, percentage);
    }

    public static long getCutOffFrequency(long[] x, int percentage) {
        long[] spectrum = powerSpectrum(x);

        int i, n;
        long power;

        n = x.length / 2;

        // Make quasi-integral function
        power = 0;
        // spectrum[i] is turned in place into the cumulative power of bins 1..i, without the DC
        // bin.
        for (i = 1; i < n; ++i) {
            power += spectrum[i];
            spectrum[i] = power;
        }
        // A signal with no power outside DC returns 0 instead of dividing by zero later.
        if (power == 0) return 0;

        long limit = percentage * power / 100L;

        // Find argument of limit
        i = 1;
        while (i < n && spectrum[i] < limit) ++i;

        // Interpolate
        long result;
        // The search has stopped at the first bin whose cumulative power reaches limit; if that is
        // bin 1 the result is 1.0 without interpolation.
        if (i == 1) result = Fixpoint.PRECISION;
        else {
            // With percentage at most 100, spectrum[i - 1] < limit <= spectrum[i], so step is
            // positive. The result is (i - 1) + (limit - spectrum[i - 1]) / step; e.g. cumulative
            // 10, 40, 100 at 50 percent give limit 50, i = 3 and (2*50 + 3*10)*1000/60 = 2166.
            long step = spectrum[i] - spectrum[i - 1];
            result = (((i - 1) * (spectrum[i] - limit) + i * (limit - spectrum[i - 1])) * Fixpoint.PRECISION) / step;
        }
        return result;
    }

    public static long getPowerSpread(int[] x) {
        long[] newX = new long[x.length];
        for(int i = 0; i < x.length; ++i) newX[i] = x[i] * Fixpoint.PRECISION;
        return getPowerSpread(newX);
    }

    public static long getPowerSpread(long[] x) {
        long sum, xsum;
        sum = xsum = 0L;

        long[] spectrum = powerSpectrum(x);
        // Power-weighted mean bin index in fixpoint; power 1 in bin 1 and 3 in bin 2 give 1000*7/4
        // = 1750.
        for(int i = 1; i < x.length / 2; ++i) {
            sum += spectrum[i];
            xsum += i * spectrum[i];
        }
        return (sum != 0) ? (Fixpoint.PRECISION * xsum) / sum : 0L;
    }

    public static long getMeanFrequency(int[] x) {
        long[] newX = new long[x.length];
        for(int i = 0; i < x.length; ++i) newX[i] = x[i] * Fixpoint.PRECISION;
        return getMeanFrequency(newX);
    }

    public static long getMeanFrequency(long[] x) {
        long sum, xsum;
        sum = xsum = 0L;

        long[] spectrum = powerSpectrum(x);
        // Weights become amplitudes (square roots of the powers) before the same weighted mean as
        // in getPowerSpread.
        for(int i = 0; i < spectrum.length; ++i) spectrum[i] = Fixpoint.sqrt(spectrum[i]);
        for(int i = 1; i < x.length / 2; ++i) {
            sum += spectrum[i];
            xsum += i * spectrum[i];
        }
        return (sum != 0) ? (Fixpoint.PRECISION * xsum) / sum : 0L;
    }
}
