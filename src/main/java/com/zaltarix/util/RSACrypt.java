/*
 * Wraps the standard RSA cipher with PKCS#1 padding to encrypt, sign and decrypt byte arrays. Keys
 * are given either as Key objects or as a modulus and exponent. The BigInteger overloads turn the
 * numbers into a public or private key through the shared KeyFactory, then delegate to the
 * Key-based forms, which all end in crypt or decrypt. Both of those re-initialise the single
 * static Cipher, then run and finish it, so calls must not overlap across threads.
 */
package com.zaltarix.util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class RSACrypt {

	/**
	 * Single cipher reused by crypt and decrypt; each call's init sets the mode and key.
	 */
	private static Cipher RSA_CIPHER;

	/**
	 * Turns modulus and exponent specs into keys for the BigInteger overloads.
	 */
	private static KeyFactory KEY_FACTORY;

	static {
		try {
			// ECB here means one RSA block per call, so PKCS#1 padding limits a message to the
			// modulus length minus 11 bytes: 245 bytes for a 2048-bit key.
			RSA_CIPHER = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			KEY_FACTORY = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		}
	}

	/**
	 * Signing is encryption with the private key; signDecrypt reverses it with the matching public
	 * key.
	 */
	public static byte[] signCrypt(byte[] message, PrivateKey pk)
			throws InvalidKeyException {
		return crypt(message, pk);
	}

	/**
	 * A message that the cipher refuses, e.g. one longer than the key allows, throws
	 * IllegalArgumentException.
	 */
	public static byte[] crypt(byte[] message, Key pk) throws InvalidKeyException {
		try {

			RSA_CIPHER.init(Cipher.ENCRYPT_MODE, pk);
			// For RSA the output fills one block, for example 256 bytes for a 2048-bit key, so the
			// size returned by doFinal is not needed.
			byte[] result = new byte[RSA_CIPHER.getOutputSize(message.length)];

			// RSA only buffers input in update, so doFinal produces the block at offset pos.
			int pos = RSA_CIPHER.update(message, 0, message.length, result, 0);
			RSA_CIPHER.doFinal(result, pos);
			return result;

		} catch (ShortBufferException e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException(e);
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Encrypts thegiven message with aprovided key using modulus and public
	 * Exponent.
	 * 
	 * @param message
	 *            the message to crypt
	 * @param modulus
	 *            the modulus of the key
	 * @param publicExponent
	 *            the public exponent of the key
	 *            
	 * @throws InvalidKeySpecException 
	 * @throws InvalidKeyException 
	 */
	public static byte[] crypt(byte[] message, BigInteger modulus,
			BigInteger publicExponent) throws InvalidKeyException, InvalidKeySpecException {
		// A malformed modulus or exponent fails here with InvalidKeySpecException, before the
		// cipher is touched.
		return crypt(message,KEY_FACTORY.generatePublic(new RSAPublicKeySpec(
				modulus, publicExponent)));
	}

	/**
	 * Signes the given message.
	 * 
	 * @param message
	 *            the message to sign
	 * @param modulus
	 *            the modulus of the key
	 * @param privateExponent
	 *            the private exponent of the key
	 *
	 * @return thesigned message
	 *           
	 * @throws InvalidKeySpecException 
	 * @throws InvalidKeyException 
	 */
	public static byte[] signCrypt(byte[] message, BigInteger modulus,
			BigInteger privateExponent) throws InvalidKeyException, InvalidKeySpecException {

		return signCrypt(message, KEY_FACTORY.generatePrivate(new RSAPrivateKeySpec(
				modulus, privateExponent)));
	}

	/**
	 * Checks a signCrypt result with the public key; a wrong key or an altered block surfaces as
	 * BadPaddingException.
	 */
	public static byte[] signDecrypt(byte[] message, BigInteger modulus,
			BigInteger publicExponent) throws InvalidKeySpecException, InvalidKeyException, BadPaddingException {
		return signDecrypt(message, KEY_FACTORY.generatePublic(new RSAPublicKeySpec(
				modulus, publicExponent)));
	}

	public static byte[] signDecrypt(byte[] buf, int offset, int len,
			BigInteger modulus, BigInteger publicExponent) throws InvalidKeyException, BadPaddingException, InvalidKeySpecException {

		return signDecrypt(buf, offset, len, KEY_FACTORY.generatePublic(new RSAPublicKeySpec(
				modulus, publicExponent)));

	}

	public static byte[] signDecrypt(byte[] buf, PublicKey pk) throws InvalidKeyException, BadPaddingException {

		return decrypt(buf, pk);
	}

	public static byte[] signDecrypt(byte[] buf, int offset, int len,
			PublicKey pk) throws InvalidKeyException, BadPaddingException {

		return decrypt(buf, offset, len, pk);

	}

	/**
	 * Decryption strips the padding, so the buffer sized by getOutputSize can be larger than the
	 * plaintext.
	 */
	public static byte[] decrypt(byte[] buf, int offset, int len, Key pk) throws InvalidKeyException, BadPaddingException {

		try {
			RSA_CIPHER.init(Cipher.DECRYPT_MODE, pk);
			byte[] buffer = new byte[RSA_CIPHER.getOutputSize(len)];
			int pos = RSA_CIPHER.update(buf, offset, len, buffer, 0);
			int length = RSA_CIPHER.doFinal(buffer, pos);
			// Trims to the length doFinal reports; for example, a 20-byte message under a 256-byte
			// modulus comes back as 20 bytes.
			if (length == buffer.length)
				return buffer;
			else {
				byte[] ret = new byte[length];
				System.arraycopy(buffer, 0, ret, 0, length);
				return ret;
			}

		} catch (ShortBufferException e) {
			// Buffer or block-size failures are printed and the method returns null, so callers
			// must check for null as well as catch BadPaddingException.
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] decrypt(byte[] buf, Key pk) throws InvalidKeyException, BadPaddingException {
		// Decrypts the whole array.
		return decrypt(buf, 0, buf.length, pk);
	}

	public static byte[] decrypt(byte[] buf, BigInteger modulus,
			BigInteger privateExponent) throws InvalidKeyException, BadPaddingException, InvalidKeySpecException {
		// Delegates to the range form, which builds the private key.
		return decrypt(buf, 0, buf.length, modulus, privateExponent);
	}

	public static byte[] decrypt(byte[] buf, int offset, int len,
			BigInteger modulus, BigInteger privateExponent) throws InvalidKeyException, BadPaddingException, InvalidKeySpecException {

		return decrypt(buf, offset, len, KEY_FACTORY.generatePrivate(new RSAPrivateKeySpec(
				modulus, privateExponent)));

	}

}
