/*
 * Stand-in for the old barcode-library API that the readers were written against (no registry
 * serves it): only the members that this project calls.
 */
package com.google.zxing;

import java.util.Hashtable;

/**
 * The text, format and points of a decoded symbol, with optional metadata.
 */
public final class Result {
	private final String text;
	private final ResultPoint[] resultPoints;
	private final BarcodeFormat format;
	private final Hashtable<ResultMetadataType, Object> metadata = new Hashtable<ResultMetadataType, Object>();

	public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
		// rawBytes is dropped here, unlike ZXing's Result, which keeps it.
		this.text = text;
		this.resultPoints = resultPoints;
		this.format = format;
	}

	public String getText() {
		return text;
	}

	public ResultPoint[] getResultPoints() {
		return resultPoints;
	}

	public BarcodeFormat getBarcodeFormat() {
		return format;
	}

	public Hashtable<ResultMetadataType, Object> getResultMetadata() {
		return metadata;
	}

	public void putMetadata(ResultMetadataType type, Object value) {
		metadata.put(type, value);
	}
}
