/*
 * Stand-in for the old barcode-library API that the readers were written against (no registry
 * serves it): only the members that this project calls.
 */
package com.google.zxing;

public enum BarcodeFormat {
	UPC_A, UPC_E, EAN_13, EAN_8, CODE_39, CODE_128, QR_CODE, DATAMATRIX
}
