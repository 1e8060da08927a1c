package com.zaltarix.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.text.ParseException;

/**
 * Converter 
 * 
 * Converts a long into a base 64 string representation and back
 *
 */
public class LongBase64Converter {

	/**
	 * Eleven base64 characters plus one pad character: 11 characters carry 66 bits, enough for the
	 * 8 bytes of a long.
	 */
	private static final String FILL_MASK = "AAAAAAAAAAA=";
	
	public static final int MAX_STRING_LENGTH = 11;

	
	// Private buffers
	private static final ByteBuffer bb = ByteBuffer.allocate(8);

	private static final CharBuffer cb = CharBuffer.allocate(12);


	/**
	 * Converts the given long into a base 64 encoded string
	 * 
	 * @param value
	 *            the value to convert
	 * 
	 * @return the string representation of the value
	 */
	public static String convert(long value) {
		((Buffer) bb).rewind();
		bb.putLong(0, value);
		((Buffer) bb).rewind();
		((Buffer) cb).rewind();
		Base64.encode(bb, cb);

		// Drops the trailing '=' so the string is MAX_STRING_LENGTH characters.
		return new String(cb.array(), 0, MAX_STRING_LENGTH);
	}
	
	/**
	 * Converts the given string into a local scope long.
	 * 
	 * @param stringToConvert the string to convert to long
	 * @param trimTail whether the head (true) or the tail (false) of an overlong string is used
	 * 
	 * @return the long
	 * @throws ParseException 
	 */
	public static long convert(String stringToConvert, boolean trimTail) throws ParseException {

		String tempStr = stringToConvert;
		((Buffer) bb).rewind();
		// Pad short input with the fill mask, cut long input to MAX_STRING_LENGTH characters plus padding
		if(stringToConvert.length() <= MAX_STRING_LENGTH) {
			// Short input is right-padded with 'A', which decodes to zero bits, so missing
			// characters become low-order zeros.
			tempStr = stringToConvert + FILL_MASK.substring(stringToConvert.length(), FILL_MASK.length());
		}
		else {
			if(trimTail) {
				// Only MAX_STRING_LENGTH characters fit a long; the pad is re-added for decoding.
				tempStr = stringToConvert.substring(0, MAX_STRING_LENGTH) + "=";
			}
			else {
				tempStr = stringToConvert.substring(stringToConvert.length() - MAX_STRING_LENGTH, stringToConvert.length()) + "=";
			}
		}
		byte[] decBuf = Base64.decode(tempStr);
		// At most 8 bytes are written so the fixed buffer cannot overflow.
		bb.put(decBuf, 0, decBuf.length < 8 ? decBuf.length : 8);
		return bb.getLong(0);
	}
	
	/**
	 * Convenience access:
	 * Converts the given string into a local scope long.
	 * Trims all characters from the tail.
	 * 
	 * @param stringToConvert the string to convert to long
	 * @return the long
	 * @throws ParseException
	 */
	public static long convert(String stringToConvert) throws ParseException {
		return convert(stringToConvert, true);
	}

	public static void main(String args[]) {
		
		
		try {
			long testid = convert("xlv915qb5v28", false);
			System.out.println(testid);
			String tid = convert(testid);
			System.out.println(tid);
			System.out.println(convert(-3197423952888247631L));
			System.out.println(convert(convert("123456789011", false)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
