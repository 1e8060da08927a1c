/*
 * Reed–Solomon coding with r check symbols: encode divides by the product of (x - alpha^i) for i =
 * 1..r. decode treats negative entries as erasures, takes syndromes via dft and solves the key
 * equation with EuclidAlgorithm; timeCompletion then finds the error positions and values. decode
 * leaves its polynomials in fields for the getters and returns an RS_ code.
 */
package com.zaltarix.galois;

public class ReedSolomon {
	private int r;
	private int numErasures;
	private GaloisField gf;
	private Polynomial polyR, polyS, polyE, polyC;

	public static final int RS_SUCCESS = 1;
	public static final int RS_NO_ERROR = 0;
	public static final int RS_TOO_MANY_ERASURES = -1;
	public static final int RS_UNNORMALIZABLE = -2;
	public static final int RS_DEGREE_ERROR = -3;
	public static final int RS_TOO_FEW_ROOTS = -4;
	public static final int RS_MULTIPLE_ROOTS = -5;
	public static final int RS_UNSPECIFIED_ERROR = -100;

	public ReedSolomon(GaloisField gf, int r) {
		this.gf = gf;
		this.r = r;
	}

	public GaloisField getGF() { return gf; }
	public int getR() { return r; }
	public Polynomial getPolyR() { return polyR; }
	public Polynomial getPolyS() { return polyS; }
	public Polynomial getPolyE() { return polyE; }
	public Polynomial getPolyC() { return polyC; }

	public int [] encode(int[] code) throws GaloisException {

		int i;
        Polynomial generator = new Polynomial(gf, 1);
        for (i = 1; i <= r; i++) {
		    int[] termCoeff = { this.gf.neg(this.gf.power(i)), 1 };
		    Polynomial term = new Polynomial(this.gf, termCoeff);
    		generator = generator.mul(term);
        }

    	Polynomial dividend = new Polynomial(this.gf, code);
	    int[] xCoeff = new int[2];
		xCoeff[1] = 1;
	    Polynomial X = new Polynomial(this.gf, xCoeff);
    	// Systematic form: the message is shifted up by x^r and the remainder mod g is subtracted,
    	// so the codeword is a multiple of g.
    	for (i = 0; i < r; i++)
    		dividend = dividend.mul(X);
    	Polynomial result = dividend.sub(dividend.mod(generator));

		return result.getCoeff();
	}

	public int decode(int [] r_coeff) throws GaloisException {
		int i;

    	this.numErasures = 0;
    	Polynomial sigma0 = new Polynomial(this.gf, 1);
		// A negative entry marks an erasure: it is zeroed in the caller's array, and (1 - alpha^i
		// x) joins the erasure locator sigma0.
		for (i = 0; i < r_coeff.length; i++) {
			if (r_coeff[i] < 0) {
				r_coeff[i] = 0;
				int [] termCoeff = { 1, this.gf.neg(this.gf.power(i)) };
				Polynomial term = new Polynomial(this.gf, termCoeff);
				sigma0 = sigma0.mul(term);
				this.numErasures++;
			}
		}

    	if (this.numErasures > this.r)
    		return RS_TOO_MANY_ERASURES;
		
		this.polyR = new Polynomial(this.gf, r_coeff);
		// The coefficients are R(alpha^0)..R(alpha^r); dividing by x drops the first, leaving
		// R(alpha^(j+1)) at j = 0..r-1.
		this.polyS = polyR.dft(this.r + 1);
		int[] xCoeff = new int[2];
		xCoeff[1] = 1;
		Polynomial X = new Polynomial(this.gf, xCoeff);

		this.polyS = this.polyS.div(X);

		// When this returns, polyE and polyC keep the values from any earlier call.
		if (this.polyS.isZero())
			return RS_NO_ERROR;

    	Polynomial polyS0 = sigma0.mul(this.polyS);
    	polyS0.setDegree(this.r - 1);
    	
    	EuclidAlgorithm eu = new EuclidAlgorithm(this.gf);
    	// mu + gamma always equals r - 1, as executeEuclid requires for x^r; for example, r = 4
    	// with one erasure gives mu = 1 and gamma = 2.
    	int mu = (this.r - this.numErasures) / 2;
    	int gamma = (this.r + this.numErasures - 1) / 2;
    	int[] xtorCoeff = new int[this.r + 1];
    	xtorCoeff[this.r] = 1;
    	Polynomial xtor = new Polynomial(this.gf, xtorCoeff);
    	    	    	
    	eu.executeEuclid(xtor, polyS0, mu, gamma);

    	// Dividing by v0 makes the locator's constant term 1; the erasure factors are then
    	// multiplied back in.
    	int v0 = eu.getV().getCoeffAt(0);
    	if (v0 == 0)
    		return RS_UNNORMALIZABLE;
    	Polynomial sigma = eu.getV().divScaler(v0).mul(sigma0);
    	Polynomial omega = eu.getR().divScaler(v0);

    	if (omega.getDegree() >= sigma.getDegree())
    		return RS_DEGREE_ERROR;
    	return timeCompletion(sigma, omega);
	}			

	private int timeCompletion(Polynomial sigma, Polynomial omega) throws GaloisException {
    	Polynomial sigma_prime = sigma.deriv();
    	int n = this.gf.orderOfAlpha();

    	int [] errors = new int[n];
    	int numRoots = 0;

    	// Position i is an error where sigma(alpha^-i) = 0, with value -omega/sigma' at that
    	// point. A zero sigma' at a root means a repeated root, and fewer roots than deg sigma
    	// means sigma does not split over the positions.
    	for (int i = 0; i < n; i++) {
    		int alpha = this.gf.power(- i);
    		if (sigma.eval(alpha) == 0) {
    			int sigmaPrimeValue = sigma_prime.eval(alpha);
    			if (sigmaPrimeValue == 0)
    				return RS_MULTIPLE_ROOTS;
    			errors[i] = this.gf.neg(this.gf.div(omega.eval(alpha), sigmaPrimeValue));
    			numRoots++;
    		} else {
    			errors[i] = 0;
    		}
    	}

    	if (numRoots < sigma.getDegree())
    		return RS_TOO_FEW_ROOTS;

    	this.polyE = new Polynomial(this.gf, errors);
    	this.polyC = this.polyR.sub(this.polyE);

    	return RS_SUCCESS;
	}	
}
