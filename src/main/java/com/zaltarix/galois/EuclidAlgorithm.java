/*
 * Extended Euclidean algorithm on polynomials over gf, stopped once deg v <= x and deg r <= y.
 * Each row (u, v, r) keeps r = u*a + v*b, and the last row stays in the fields for the getters.
 */
package com.zaltarix.galois;

/** Erweiterter Euklidischer Algorithmus für Polynome.
 *
 */
public class EuclidAlgorithm {
	private Polynomial q;
	private Polynomial r;
	private Polynomial u;
	private Polynomial v;
	private GaloisField gf;
	
	public EuclidAlgorithm(GaloisField gf) {
		this.gf = gf;
	}
	
	public void executeEuclid(Polynomial a, Polynomial b, int x, int y) throws GaloisException {
		if (a.getDegree() < b.getDegree()) throw new GaloisException("EuclidAlgorithm.executeEuclid: a has lower degree than b.");
		if (x + y != a.getDegree() - 1) throw new GaloisException("x+y != deg(a) - 1");

		Polynomial u0 = new Polynomial(gf, 1);
		Polynomial v0 = new Polynomial(gf, 0);
		Polynomial r0 = a;		
		u = new Polynomial(gf, 0);
		v = new Polynomial(gf, 1);
		r = b;
		Polynomial tmp;

		// If the loop never runs, q keeps its earlier value, which is null on a fresh instance.
		while (v.getDegree() > x || r.getDegree() > y) {
			q = r0.div(r);
			tmp = u0.sub(q.mul(u)); u0 = u; u = tmp;
			tmp = v0.sub(q.mul(v)); v0 = v; v = tmp;
			tmp = r0.sub(q.mul(r)); r0 = r; r = tmp;
		}
	}
	
	public Polynomial getU() {
		return u;
	}
	public Polynomial getV() {
		return v;
	}
	public Polynomial getR() {
		return r;
	}
	public Polynomial getQ() {
		return q;
	}
}
