package com.zaltarix.fixpoint;

/** Auxiliary fixpoint-utility methods. */
public class Fixpoint {

    /** Precision: 1 per mill */
    // NOTE: Polynomials involving 4th powers may get too big to handle!
    public static final int PRECISION = 1000;
    /**
     * Angles are fixpoint radians scaled by PRECISION, so 3142 stands for 3.142.
     */
    public static final long PI  = 3142L;   // 3.142
    public static final long PI2 = 6283L;   // 6.283
    public static final long HALFPI = 1571L;

    /**
     * Table of sin over one half cycle [0, PI) in 100 equal steps, scaled by PRECISION; sin()
     * mirrors it for the other half cycle.
     */
    private static final long[] SIN = { 0, 31, 62, 94, 125, 156, 187, 218, 248,
        278, 309, 338, 368, 397, 425, 453, 481, 509, 535, 562, 587, 612, 637,
        661, 684, 707, 728, 750, 770, 790, 809, 827, 844, 860, 876, 891, 904,
        917, 929, 940, 951, 960, 968, 975, 982, 987, 992, 995, 998, 999, 1000,
        999, 998, 995, 992, 987, 982, 975, 968, 960, 951, 940, 929, 917, 904,
        891, 876, 860, 844, 827, 809, 790, 770, 750, 728, 707, 684, 661, 637,
        612, 587, 562, 535, 509, 481, 453, 425, 397, 368, 338, 309, 278, 248,
        218, 187, 156, 125, 94, 62, 31 };

    private static final int HERONSTEPS = 10;


    /**
     * Basic square computation.
     * @param value fixpoint value, typically with precision 1000
     * @return value * value
     */
    public static long sqr(long value) {
        // Both factors carry the scale, so one PRECISION is divided out; e.g. 1500 * 1500 / 1000 =
        // 2250, i.e. 1.5^2 = 2.25.
        return (value * value) / PRECISION;
    }

    /**
     * Returns an approximation to the square root of the specified fixpoint value.
     * The method uses Heron's algorithm, i.e. when iterating to calculate
     * the square root R of C, the new value for R is obtained by computing
     * <p>
     * R = (R + C / R) / 2
     * <p>
     * The method uses at most 10 iterations, which should be enough for
     * most practical purposes.
     * <p>
     * @param value fixpoint value, typically with precision 1000
     * @return square root
     * @throws ArithmeticException if value < 0
     */
    public static long sqrt(long value) throws ArithmeticException {
        long xn, old;
        int i;

        if (value < 0) throw new ArithmeticException(
            "Square root of a negative number is not a real number");
        // Zero returns at once, since the iteration would divide by zero.
        if (value == 0) return 0;

        // Start guess is half the value, rounded up so that it is never 0; e.g. sqrt(4000) starts
        // at 2000 and reaches 2000 after one step, i.e. sqrt(4.0) = 2.0.
        xn = (value + 1) / 2;
        // Negative sentinel, which no iterate of a positive value can equal, so the first pass
        // never stops early.
        old = -100L;
        for (i = 0; i < HERONSTEPS; ++i) {
            if (xn == old) break;   // must have converged already
            old = xn;
            // The rounded-up start guess keeps xn above 0; this guards the division all the same.
            if (xn == 0) return 0;  // avoid division by zero
            // Value is multiplied by PRECISION first so the quotient keeps the fixpoint scale.
            xn = (xn + (value * PRECISION / xn)) / 2;
        }
        return xn;
    }

    /**
     * Calculates the approximation to sin(x) by using a suitably interpolated
     * table.
     * @param value x, typically with precision 1000
     * @return sin(x), precision 1000
     */
    public static long sin(long value) {
        int sign = 1;

        // sin is odd: sin(-x) = -sin(x), so only non-negative angles reach the table.
        if (value < 0L) {
            sign = -sign;
            value = -value;
        }

        // Force 0 <= x < PI2
        value %= PI2;

        // Half cycles cancel each other
        if (value >= PI) {
            // For PI <= value < PI2 this subtracts PI once, and sin(x + PI) = -sin(x).
            value %= PI;
            sign = -sign;
        }

        // Interpolate table
        long x = (SIN.length * value * PRECISION) / PI;
        // x carries the table index scaled by PRECISION; e.g. value 1571 gives x =
        // 100*1571*1000/3142 = 50000, index 50, weight 0, result 1000.
        int x1 = (int) ((x / PRECISION) % SIN.length);
        // Wraps to entry 0 after the last entry, which matches sin(PI) = 0.
        int x2 = (x1 + 1) % SIN.length;
        int weight = (int) (x - x1 * PRECISION);
        return (sign * ((PRECISION - weight) * SIN[x1] + weight * SIN[x2])) / PRECISION;
    }

    /**
     * Calculates the approximation to cos(x) by using a suitably interpolated
     * table and substituting cos(x) = sin(x + PI/2).
     * @param value x, typically with precision 1000
     * @return cos(x), precision 1000
     */
    public static long cos(long value) {
        // A negative sum is still handled, since sin() folds negative angles.
        return sin(HALFPI + value);
    }
}
