/*
 * Defines byte codes for English and German as static constants, in a class that cannot be
 * instantiated.
 */
package com.zaltarix.constants;

public class Language {
	public static final byte ENGLISH = 1;
	public static final byte GERMAN = 2;

	private Language() {
		// Prevent instantiation.
	}
}
