package com.zaltarix.geometry;

import java.util.Vector;

/**
 * A straight line nx*X + ny*Y = d*PRECISION in the coordinates of {@link PrecisionPoint}
 * (pixels multiplied by PRECISION).
 */
public class StraightLine {
	private static final long PRECISION = 1000L;

	public long nx;
	public long ny;
	public long d;

	private StraightLine(long nx, long ny, long d) {
		this.nx = nx;
		this.ny = ny;
		this.d = d;
	}

	/**
	 * Least-squares fit of Y over X, for lines closer to horizontal: ny is PRECISION and
	 * Y = d - nx*X/ny.
	 */
	public static StraightLine regressionY(Vector points) {
		// Y = a*X + b becomes (-a*PRECISION)*X + PRECISION*Y = b*PRECISION, so d is the intercept;
		// slope 0.5, intercept 2000 gives (-500, 1000, 2000).
		double[] fit = fit(points, false);
		return new StraightLine(Math.round(-fit[0] * PRECISION), PRECISION, Math.round(fit[1]));
	}

	/**
	 * Least-squares fit of X over Y, for lines closer to vertical: nx is PRECISION and
	 * X = d - ny*Y/nx.
	 */
	public static StraightLine regressionX(Vector points) {
		// Same form with the roles of X and Y swapped, so d is the X intercept.
		double[] fit = fit(points, true);
		return new StraightLine(PRECISION, Math.round(-fit[0] * PRECISION), Math.round(fit[1]));
	}

	/**
	 * Returns slope and intercept of the dependent coordinate over the independent one.
	 */
	private static double[] fit(Vector points, boolean overY) {
		int n = points.size();
		double su = 0, sv = 0, suu = 0, suv = 0;
		for (int i = 0; i < n; i++) {
			PrecisionPoint p = (PrecisionPoint) points.elementAt(i);
			double u = overY ? p.y : p.x;
			double v = overY ? p.x : p.y;
			su += u;
			sv += v;
			suu += u * u;
			suv += u * v;
		}
		// With fewer than two points, or all points on one u, the divisor is zero and the slope is
		// NaN or infinite.
		double slope = (n * suv - su * sv) / (n * suu - su * su);
		return new double[] { slope, (sv - slope * su) / n };
	}

	/**
	 * Returns the crossing point of both lines, or null when they are parallel.
	 */
	public PrecisionPoint intersect(StraightLine line) {
		// Products are taken in double so large coefficients do not overflow long.
		double det = (double) nx * line.ny - (double) line.nx * ny;
		if (det == 0)
			return null;
		// The right-hand sides are d*PRECISION, as in the line form; Cramer's rule then gives X
		// and Y in precision units.
		double c1 = (double) d * PRECISION;
		double c2 = (double) line.d * PRECISION;
		return new PrecisionPoint(Math.round((c1 * line.ny - c2 * ny) / det),
				Math.round((nx * c2 - line.nx * c1) / det));
	}
}
