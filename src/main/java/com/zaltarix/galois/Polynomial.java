package com.zaltarix.galois;

/** Die Klasse Polynomial beschreibt ein Polynom über einem Galoisfeld.
 *
 *  Intern wird das Polynom durch ein ganzzahliges Array von Koeffizienten beschrieben.
 */
public class Polynomial {
	private GaloisField gf;
	private int[] coeff;
	private int degree;

	/** Erzeugt neues Polynom über dem gegebenen Galoisfeld.
	 * @param gf Galoisfeld.
	 */	 
	public Polynomial(GaloisField gf) {
		this(gf, 0);
	}
	
	public Polynomial(GaloisField gf, int c0) {
		this.gf = gf;		
		coeff = new int[1];
		coeff[0] = c0;
		degree = 0;		
	}
	
	public Polynomial(GaloisField gf, int[] coeff) {
		this.gf = gf;
		setCoeff(coeff);
	}
	
	/** Setzt Koeffizienten des Polynoms, Grad.	 */
	public void setCoeff(int[] coeff) {
		// The array is kept by reference, not copied. The degree skips trailing zero coefficients,
		// and the zero polynomial has degree 0.
		this.coeff = coeff;
		degree = coeff.length - 1;
		while (degree > 0 && coeff[degree] == 0) 
			degree--;
	}

	/** Liefert Koeffizienten des Polynoms.	 
	 * @return das Koeffizientenarray.
	 */
	public int[] getCoeff() {
		return coeff;
	}
	
	/** Zum einzelnen Koeffizienten
	 * @param i Stelle.
	 * @return gewünschter Koeffizient c<SUB>i</SUB>
	 */
	public int getCoeffAt(int i) {
		return (i >= 0 && i <= degree ? coeff[i] : 0);
	}

	/** Verkürzt das Polynom auf den gegebenen Grad.
	 * @param deg Grad.
	 */
	public void setDegree(int deg) {
		// Only shrinks the degree and never grows it. The coefficient array keeps its length.
		if (deg < degree) {
			degree = deg;
			while (degree > 0 && coeff[degree] == 0) degree--;
		}
	}
	
	/** Grad des Polynoms.	 */
	public int getDegree() {
		return degree;
	}

	/** Setzt verwendetes Galoisfeld.	 * @param gf Galoisfeld */
	public void setGF(GaloisField gf) {
		this.gf = gf;
	}
	/** Ermittelt verwendetes Galoisfeld.	 */
	public GaloisField getGF() {
		return gf;
	}
	/** Testet, ob das Polynom das Nullpolynom ist.	 */
	public boolean isZero() {
		// The zero polynomial and a nonzero constant both have degree 0, so coefficient 0 is also
		// checked.
		return (degree == 0 && getCoeffAt(0) == 0);
	}	 

	/** Addiert <CODE>other</CODE> zum derzeitigen Polynom.
	 * @param other zu addierendes Polynom.
	 * @return Summe.
	 */
	public Polynomial add(Polynomial other) {
		int d = (getDegree() > other.getDegree() ? getDegree() : other.getDegree());
		int[] sum = new int[d + 1];
		for (int i = 0; i <= d; i++) 
			sum[i] = gf.add(getCoeffAt(i), other.getCoeffAt(i));
		return new Polynomial(gf, sum);
	}

	/** Subtrahiert <CODE>other</CODE> vom derzeitigen Polynom.
	 * @param other zu subtrahierendes Polynom.
	 * @return Differenz
	 */
	public Polynomial sub(Polynomial other) {
		int d = (getDegree() > other.getDegree() ? getDegree() : other.getDegree());
		int[] diff = new int[d + 1];
		for (int i = 0; i <= d; i++) 
			diff[i] = gf.sub(getCoeffAt(i), other.getCoeffAt(i));
		return new Polynomial(gf, diff);		
	}

	/** Negiert das Polynom.	 */
	public Polynomial neg() {
		return new Polynomial(gf).sub(this);
	}

	/** Multipliziert Polynom mit dem Polynom <CODE>other</CODE>.
	 * @param other mit diesem Polynom wird multipliziert
	 * @return Produkt
	 */	 
	public Polynomial mul(Polynomial other) {
	    int d = getDegree() + other.getDegree();
	    int[] prod = new int[d + 1];
	    for (int i = 0; i <= getDegree(); i++)
	      for (int j = 0; j <= other.getDegree(); j++)
			prod[i +j] = gf.add(prod[i + j], gf.mul(getCoeffAt(i), other.getCoeffAt(j)));
	    return new Polynomial(gf, prod);
	}
	/** Multipliziert Polynom mit Skalar c.
	 * @param c Skalar.
	 */	 
	public Polynomial mulScaler(int c) {
		if (c != 0) {
			int[] prod = new int[getDegree() + 1];
			for (int i = 0; i <= getDegree(); i++) 
			  prod[i] = gf.mul(getCoeffAt(i), c);
			return new Polynomial(gf, prod);
		} else {
			return new Polynomial(gf);
		}
	}

	/** Dividiert Polynom durch Polynom <CODE>other</CODE>.
	 * @param other durch dieses Polynom wird dividiert
	 * @return Quotient.
	 */	 
	public Polynomial div(Polynomial other) throws GaloisException {
		// Schoolbook long division. Each step cancels the top remaining coefficient by using the
		// inverse of the divisor's leading coefficient.
		if (other.isZero()) throw new GaloisException("Polynomial.div: other poly is zero");

		if (getDegree() >= other.getDegree()) {
			int d = getDegree() - other.getDegree();
			int invOfLeadingCoeff = gf.inv(other.getCoeffAt(other.getDegree()));		
			int[] quotient = new int[d + 1];			
			// Works on a copy so this polynomial's coefficients stay unchanged.
			int[] remainder = new int[coeff.length];
			for (int i = 0; i < coeff.length; i++)
				remainder[i] = coeff[i];
			for (int i = d; i >= 0; i--) {
			  quotient[i] = gf.mul(remainder[other.getDegree() + i], invOfLeadingCoeff);
			  for (int j = 0; j <= other.getDegree(); j++) 
			    remainder[i + j] = gf.sub(remainder[i + j], gf.mul(quotient[i], other.getCoeffAt(j)));
			}
			return new Polynomial(gf, quotient);
	    } else {
		  return new Polynomial(gf);	    
    }
	}
	
	/** Modulo für Polynom.
	 * @param other durch dieses Polynom wird dividiert
	 * @return Rest des Polynom.
	 */	 
	public Polynomial mod(Polynomial other) throws GaloisException {
		if (other.isZero()) throw new GaloisException("Polynomial.mod: other poly is zero");

		if (getDegree() >= other.getDegree()) {
			int d = getDegree() - other.getDegree();
			int invOfLeadingCoeff = gf.inv(other.getCoeffAt(other.getDegree()));		
			int[] quotient = new int[d + 1];			
			int[] remainder = new int[coeff.length];
			for (int i = 0; i < coeff.length; i++)
				remainder[i] = coeff[i];
			for (int i = d; i >= 0; i--) {
			  quotient[i] = gf.mul(remainder[other.getDegree() + i], invOfLeadingCoeff);
			  for (int j = 0; j <= other.getDegree(); j++) 
			    remainder[i + j] = gf.sub(remainder[i + j], gf.mul(quotient[i], other.getCoeffAt(j)));
			}
			// The remainder array keeps the dividend's length, but its cancelled upper terms are
			// zero, so setCoeff trims the degree.
			return new Polynomial(gf, remainder);
	    } else {
		  return new Polynomial(gf, getCoeff());
        }
	}

	/** Dividiert Polynom durch Skalar c.
	 * @param c durch diesen Skalar wird dividiert
	 * @return Quotient.
	 */	 
	public Polynomial divScaler(int c) throws GaloisException {
	    return mulScaler(gf.inv(c));
	}

	/** Invertiert Polynom.	 */
	public Polynomial inv() throws GaloisException {
		if (isZero()) throw new GaloisException("Polynomial.isZero: Zero polynomial has no inverse.");
        // Dividing 1 gives the zero polynomial unless this polynomial is a constant.
        return new Polynomial(gf, 1).div(this);
	}

	/** Wertet das Polynom an der Stelle x aus.
	 * @param x Stelle.
	 * @return Funktionswert.
	 */
	public int eval(int x) {
		int f = 0;
		for (int i = 0, powerOfX = gf.getUnity(); i <= getDegree(); i++, powerOfX = gf.mul(powerOfX, x))
			f = gf.add(f, gf.mul(getCoeffAt(i), powerOfX));
		return f;
	}

	/** Ermittelt Ableitung eines Polynoms.	 
	 * @return Die Ableitung.
	 */
	public Polynomial deriv() {
		// Formal derivative: the coefficient of x^i is (i+1)*c_{i+1} with (i+1) reduced mod p. For
		// p = 2 the even terms drop out. A constant gives the zero polynomial.
		int[] derivative = new int[Math.max(getDegree(), 1)];
		for (int i = 0; i < getDegree(); i++)
			derivative[i] = gf.mul(getCoeffAt(i + 1), (i + 1) % gf.getP());
		return new Polynomial(gf, derivative);
	}

	/** Berechnet DFT Wert
	 */ 
	public Polynomial dft(int r) {
		int[] freq = new int[r];
	    for (int i = 0; i < r; i++)
	    	freq[i] = eval(gf.power(i));
	    return new Polynomial(gf, freq);
	}
	/** Berechnet DFT Wert
	 */ 
	public Polynomial dft() {
	    return dft(getDegree() + 1);
	}
	
	/** Berechnet iDFT Wert
	 * @return iDFT Wert.
	 */
	public Polynomial idft(int r) throws GaloisException {
	    int[] time = new int[r];
	    
	    // Divides by r mod p as a field element. When r is a multiple of p, all outputs stay zero.
	    if (r % gf.getP() != 0) {
	    	for (int i = 0; i < r; i++) 
	    		time[i] = gf.div(eval(gf.power(-i)), r % gf.getP());
	    }
	    return new Polynomial(gf, time);
	}
	/** Berechnet iDFT Wert
	 * @return iDFT Wert.
	 */
	public Polynomial idft() throws GaloisException {
	    return idft(getDegree() + 1);
	}
	
	public String toString(int n) {
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		for(int i = 0; i <= getDegree(); i++)
			sb.append(new StringBuffer(" ").append(Integer.toString(getCoeffAt(i))).toString());
		for(int i = getDegree() + 1; i < n; i++)
			sb.append(" 0");
		sb.append(" >");
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString(getDegree() + 1);
	}
}
