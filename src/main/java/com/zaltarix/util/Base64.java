package com.zaltarix.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.text.ParseException;

/**
 * Standard Base64 for LongBase64Converter.
 */
public class Base64 {

	/**
	 * Writes the Base64 text of the remaining bytes of in into out.
	 */
	public static void encode(ByteBuffer in, CharBuffer out) {
		// Consumes every remaining byte, leaving the position of in at its limit.
		byte[] bytes = new byte[in.remaining()];
		in.get(bytes);
		// out needs room for four characters per three bytes, padding included.
		out.put(java.util.Base64.getEncoder().encodeToString(bytes));
	}

	/**
	 * Returns the bytes of the Base64 text.
	 * 
	 * @throws ParseException if the text is not Base64
	 */
	public static byte[] decode(String text) throws ParseException {
		try {
			return java.util.Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			// The offset is always 0; only the decoder's message tells where the text failed.
			throw new ParseException(e.getMessage(), 0);
		}
	}
}
