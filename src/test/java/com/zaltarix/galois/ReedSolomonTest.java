/*
 * Exercises Reed-Solomon encoding and decoding over GF(256) with six check symbols and over GF(9)
 * with two. Each test encodes a fixed message and then damages the codeword, either by flipping
 * bits with XOR or by writing -1 as an erasure marker. It then checks the status that decode
 * returns. On success it also compares the corrected polynomial's coefficients, cut to the
 * codeword length, with the sent codeword.
 */
package com.zaltarix.galois;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

public class ReedSolomonTest {
	/** x^8+x^5+x^3+x^2+1, the Data Matrix field polynomial */
	private static final GaloisField GF = new GaloisField(2, 8, new int[] { 1, 0, 1, 1, 0, 1, 0, 0, 1 });
	private static final int[] MESSAGE = { 72, 101, 108, 108, 111, 33, 7, 200 };

	private static int[] codeword() throws GaloisException {
		// The message is cloned so the shared array is not handed to encode. copyOf fixes the
		// length at 8 + 6 = 14 symbols, truncating or zero-padding whatever encode returns.
		return Arrays.copyOf(new ReedSolomon(GF, 6).encode(MESSAGE.clone()), MESSAGE.length + 6);
	}

	@Test
	public void correctsUpToHalfTheCheckSymbols() throws GaloisException {
		int[] sent = codeword();
		int[] received = sent.clone();
		// Three symbol errors, at positions 1, 7 and 12; six check symbols correct up to 6 / 2 = 3
		// errors, so this is the limit.
		received[1] ^= 0x55;
		received[7] ^= 0x01;
		received[12] ^= 0xff;
		ReedSolomon rs = new ReedSolomon(GF, 6);
		assertEquals(ReedSolomon.RS_SUCCESS, rs.decode(received));
		assertArrayEquals(sent, Arrays.copyOf(rs.getPolyC().getCoeff(), sent.length));
	}

	@Test
	public void cleanCodewordHasNoError() throws GaloisException {
		assertEquals(ReedSolomon.RS_NO_ERROR, new ReedSolomon(GF, 6).decode(codeword()));
	}

	@Test
	public void erasuresCountDouble() throws GaloisException {
		int[] sent = codeword();
		int[] received = sent.clone();
		// four erasures and one error: 4 + 2*1 = 6 check symbols
		received[0] = received[3] = received[5] = received[9] = -1;
		received[11] ^= 0x10;
		ReedSolomon rs = new ReedSolomon(GF, 6);
		assertEquals(ReedSolomon.RS_SUCCESS, rs.decode(received));
		assertArrayEquals(sent, Arrays.copyOf(rs.getPolyC().getCoeff(), sent.length));
		int[] tooMany = sent.clone();
		// Seven erasures are more than the six check symbols, so decode must report too many
		// erasures.
		for (int i = 0; i < 7; i++)
			tooMany[i] = -1;
		assertEquals(ReedSolomon.RS_TOO_MANY_ERASURES, new ReedSolomon(GF, 6).decode(tooMany));
	}

	/** GF(9) from x^2+x+2: alpha^2 = 2 alpha + 1, stored as 1 + 2*3 = 7. */
	private static final GaloisField GF9 = new GaloisField(3, 2, new int[] { 2, 1, 1 });

	@Test
	public void oddCharacteristicFieldCarriesTopDigits() {
		int[] powers = new int[8];
		for (int i = 0; i < 8; i++)
			powers[i] = GF9.power(i);
		// With alpha stored as 3, alpha^3 = 2 alpha^2 + alpha = 2 alpha + 2 mod 3, stored as 2 +
		// 2*3 = 8, and alpha^4 = 2 alpha^2 + 2 alpha = 2. The eight powers hit every nonzero
		// element once.
		assertArrayEquals(new int[] { 1, 3, 7, 8, 2, 6, 5, 4 }, powers);
	}

	/**
	 * The timeout turns a decode that never returns into a failed test instead of a hung build.
	 */
	@Test(timeout = 10000)
	public void oddCharacteristicCodewordHasNoError() throws GaloisException {
		int[] codeword = Arrays.copyOf(new ReedSolomon(GF9, 2).encode(new int[] { 1, 2, 3 }), 5);
		assertEquals(ReedSolomon.RS_NO_ERROR, new ReedSolomon(GF9, 2).decode(codeword));
	}

	@Test
	public void reportsFailurePastHalfTheCheckSymbols() throws GaloisException {
		int[] received = codeword();
		for (int i = 0; i < 4; i++)
			received[2 * i + 1] ^= 0x5a + i;
		ReedSolomon rs = new ReedSolomon(GF, 6);
		int status = rs.decode(received);
		assertNotEquals(ReedSolomon.RS_NO_ERROR, status);
		assertNotEquals(ReedSolomon.RS_SUCCESS, status);
	}
}
