package com.zaltarix.galois;

/** Die Klasse <TT>GaloisField</TT> repräsentiert ein Galoisfeld.
 */
public class GaloisField {
	/** Feldgröße für den Basis-Galoisfelder (Wenn z.B. 3 dann wird mit Trits
	 * gerechnet). 
	 */
	private int p;
	
	/** Grad des Erzeugenden des Galoisfelds.	 */
	private int m;
	
	/** Feldgröße n (größe des eigentlichen Feldes !N, nicht der 
	 *  Basis-Galoisfelder) */
	private int n;
	
	/** Konvertiert Potenz zum entsprechenden Wert	 */
	private int[] powerTable;
	
	/** Konvertiert Werte zum entsprechenden Potenz	 */
	private int[] logTable;
	
	
	/** Konstruktor fuer neues Galoisfeld.
	 *
	 * @param p	Feldgröße für den Basis-Galoisfelder.
	 * @param m	Grad des Erzeugenden des Galoisfelds.
	 * @param prim Primitivpolynom pi(x) des Galoisfelds.
	 */
	public GaloisField(int p, int m, int[] prim) {
		this.p = p;
		this.m = m;
		n = 1;
		// n = p^m. Example: p = 2 and m = 4 give n = 16.
		for (int i = 0; i < m; i++) n = n * p;

		powerTable = new int[n];
		// alpha^i for i < m is the unit vector x^i, stored as the value p^i.
		for (int i = 0; i < m; i++) powerTable[i] = (i == 0 ? 1 : powerTable[i-1] * p);
		// alpha^m equals minus the low coefficients of the primitive polynomial, digit by digit
		// mod p. prim[i] is the coefficient of x^i.
		for (int i = 0, mask = 1; i < m; i++, mask *= p) 
			powerTable[m] = powerTable[m] + ((p - prim[i]) % p) * mask;
		for (int i = m + 1; i < orderOfAlpha(); i++) {
			// Multiplying by alpha shifts the digits up one place. An overflowing top digit d is
			// dropped and replaced by d times alpha^m.
			powerTable[i] = powerTable[i-1] * p;
			for (int d = powerTable[i] / n; d > 0; d--)
				powerTable[i] = add(powerTable[i] % n, powerTable[m]);
		}

		logTable = new int[n];
		// logTable[0] is never set by this loop and stays 0, so callers must handle the value 0
		// themselves.
		for (int i = 0; i < orderOfAlpha(); i++) logTable[powerTable[i]] = i;
	}

	/** Wandelt Wert in Vektorrepräsentation um.
	 * Die Stellen werden durch fortgesetzte Division durch p bestimmt,
	 * beginnend mit vector[0].
	 * 
	 * @param x umzuwandelnder Wert.
	 * @return Wert in Vektorrepräsentation.
	 */
	protected int[] toVector(int x) {
		int[] vector = new int[m];
		for (int i = 0; i < m; i++) { 
			vector[i] = x % p; 
			x /= p;
		}
		return vector;
	}
	
	/** Wandelt Vektorrepräsentation in Wert um.
	 * Hier wird der Wert wieder zu seiner 'eigentlichen' Gestalt gefügt.
	 * <PRE>
	 * [ (...((0 * p + vektor[m - 1]) * p + vektor[m - 2]) * ...) * p + vektor[0] ]	 */
	protected int toValue(int[] vector) {
		int x = 0;
		for (int i = m - 1; i >= 0; i--)
			x = p * x + vector[i];
		return x;
	}

	/** Eigentliche Addition des Galoiselements.	 */
	public int add(int x, int y) {
		// For p = 2, adding digit by digit mod 2 is the same as XOR.
		if (p != 2) {
		  int[] xVector = toVector(x);
		  int[] yVector = toVector(y);
		  int[] resultVector = new int[m];

		  for (int i = 0; i < m; i++)
			resultVector[i] = (xVector[i] + yVector[i]) % p;
		  return toValue(resultVector);
		} else 
		  return (x ^ y);
	}
	
	/** Eigentliche Subtraktion des Galoiselements.	 */
	public int sub(int x, int y) {
		if (p != 2) {
		  int[] xVector = toVector(x);
		  int[] yVector = toVector(y);
		  int[] resultVector = new int[m];
		
		  for (int i = 0; i < m; i++)
			resultVector[i] = (p + xVector[i] - yVector[i]) % p;
		  return toValue(resultVector);
		} else 
		  return (x ^ y);
	}
	
	/** Eigentliche Negation des Galoiselements.	 */
	public int neg(int x) {
		return sub(0, x);
	}

	/** Eigentliche Multiplikation des Galoiselements.	 */
	public int mul(int x, int y) {
		// Multiplies by adding logs, because log(0) is undefined.
		if (x != 0 && y != 0) 
		  return (power(log(x) + log(y)));
		else
		  return (0);
	}

	/** Eigentliche Division des Galoiselements.	 */
	public int div(int x, int y) throws GaloisException {
	    if (y == 0)	throw new GaloisException("GaloisField.div: Divide by zero error.");
		if (x != 0) 
		  return (power(log(x) - log(y)));
		else 
		  return (0);
	}

	/** Eigentliche Inversion des Galoiselements.	 */
	public int inv(int x) throws GaloisException {
		if (x == 0) throw new GaloisException("GaloisField.inv: Zero has no multiplicative inverse.");
		return div(1, x);
	}

	/** Berechnet Potenz.	 
	 * @param k Exponent.
	 * @return alpha^k
	 */
	public int power(int k) {
	    // Reduces k modulo n-1 into the range 0..n-2, so negative exponents work too. Example with
	    // n = 16: k = -1 gives index 14.
	    return powerTable[(n - 1 + k % (n - 1)) % (n - 1)];
	}

	/** Berechnet Logarithmus.
	 * @param x Wert.
	 * @return Exponent, (log x)
	 */
	public int log(int x) {
	    return logTable[x];
	}

	/** Einselement des Galoisfeldes.	 */
	public int getUnity() {
		return power(0);
	}
	/** Nullelement des Galoisfeldes.	 */
	public int getZero() {
		// log(1) is 0, so this returns the value 0.
		return log(getUnity());
	}

	/** Ermittelt Feldgröße n (größe des eigentlichen Feldes !N, nicht der 
	 *  Basis-Galoisfelder).	 
	 */
	public int getFieldSize() {
		return n;
	}

	/** Feldgröße für den Basis-Galoisfelder (Wenn z.B. 3 dann wird mit Trits
	 * gerechnet). 	 
	 */
	public int getP() {
		return p;
	}

	public int orderOfAlpha() {
		return n - 1;
	}
}
