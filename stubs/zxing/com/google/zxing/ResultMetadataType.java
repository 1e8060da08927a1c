/*
 * Stand-in for the old barcode-library API that the readers were written against (no registry
 * serves it): only the members that this project calls.
 */
package com.google.zxing;

public enum ResultMetadataType {
	BYTE_SEGMENTS
}
