/*
 * Stand-in for the old barcode-library API that the readers were written against (no registry
 * serves it): only the members that this project calls.
 */
package com.google.zxing.client.result;

/**
 * A decoded text classified by what it holds.
 */
public final class ParsedResult {
	/**
	 * Holds only the type; the library's class is abstract.
	 */
	private final ParsedResultType type;

	ParsedResult(ParsedResultType type) {
		this.type = type;
	}

	public ParsedResultType getType() {
		return type;
	}
}
