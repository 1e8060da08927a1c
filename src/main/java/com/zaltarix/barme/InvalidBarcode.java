/*
 * Barcode subclass whose getChar yields 0 and whose type and extension queries throw
 * InvalidBarcodeException.
 */
package com.zaltarix.barme;

public class InvalidBarcode extends Barcode {

	protected char getChar(String code) {
		return 0;
	}

	protected int getType() throws InvalidBarcodeException {
		throw new InvalidBarcodeException();
	}

	public boolean hasExtension() throws InvalidBarcodeException {
		throw new InvalidBarcodeException();
	}

}
