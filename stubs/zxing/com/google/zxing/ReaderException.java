/*
 * Stand-in for the old barcode-library API that the readers were written against (no registry
 * serves it): only the members that this project calls.
 */
package com.google.zxing;

/**
 * Thrown when no symbol could be read from an image.
 */
public final class ReaderException extends Exception {
	private static final ReaderException INSTANCE = new ReaderException();

	private ReaderException() {
		super("No symbol found.");
	}

	public static ReaderException getInstance() {
		return INSTANCE;
	}
}
