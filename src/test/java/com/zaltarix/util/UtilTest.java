/*
 * Checks three utilities: LongBase64Converter's round trip of longs through 11-character text,
 * RSACrypt's encryption and signature with a fresh 1024-bit key pair, and the output that Debug
 * collects.
 */
package com.zaltarix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;

import org.junit.Test;

public class UtilTest {

	@Test
	public void longBase64RoundTrips() throws ParseException {
		for (long value : new long[] { 0L, 1L, -1L, Long.MAX_VALUE, -3197423952888247631L }) {
			String text = LongBase64Converter.convert(value);
			// Eleven characters of 6 bits give 66 bits, enough for all 64 bits of a long, so
			// negative values and the extremes round trip too.
			assertEquals(11, text.length());
			assertEquals(value, LongBase64Converter.convert(text));
		}
		// short keys are padded with zero bits at the end
		assertEquals(LongBase64Converter.convert("AB"), LongBase64Converter.convert("ABAAAAAAAAA"));
	}

	@Test(expected = ParseException.class)
	public void nonBase64KeyIsRejected() throws ParseException {
		// The input has the full 11 characters, so the rejection comes from its characters, not
		// its length.
		LongBase64Converter.convert("not*base64!");
	}

	@Test
	public void publicKeyCryptIsUndoneByPrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		RSAPrivateKey priv = (RSAPrivateKey) pair.getPrivate();
		byte[] message = "request bytes".getBytes("UTF-8");
		byte[] crypted = RSACrypt.crypt(message, pub.getModulus(), pub.getPublicExponent());
		// A 1024-bit modulus gives 128-byte blocks, so the encrypted output is exactly one block.
		assertEquals(128, crypted.length);
		assertArrayEquals(message, RSACrypt.decrypt(crypted, priv.getModulus(), priv.getPrivateExponent()));
		// and a signature made with the private key checks with the public one
		byte[] signed = RSACrypt.signCrypt(message, priv.getModulus(), priv.getPrivateExponent());
		assertArrayEquals(message, RSACrypt.signDecrypt(signed, pub.getModulus(), pub.getPublicExponent()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void messageLongerThanTheKeyIsRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		RSAPublicKey pub = (RSAPublicKey) generator.generateKeyPair().getPublic();
		// 200 bytes cannot fit in one 128-byte block of a 1024-bit key, so crypt must refuse them.
		RSACrypt.crypt(new byte[200], pub.getModulus(), pub.getPublicExponent());
	}

	@Test
	public void debugCollectsOutputOnlyWhileEnabled() {
		// reset empties the collected output so that earlier tests leave nothing behind.
		Debug.reset();
		Debug.println("a");
		Debug.printArray(new int[] { 1, 2 });
		// While DEBUG is false, println collects nothing, so b is absent from the output.
		Debug.DEBUG = false;
		Debug.println("b");
		// DEBUG is a static flag, so it is set back before the assertion and stays on for other
		// tests.
		Debug.DEBUG = true;
		assertEquals("a\n[1,2]\n", Debug.getDebugOutput());
	}
}
