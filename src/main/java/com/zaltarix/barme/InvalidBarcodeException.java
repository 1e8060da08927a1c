package com.zaltarix.barme;

public class InvalidBarcodeException extends Exception {

	public InvalidBarcodeException() {
		super();
	}

	public InvalidBarcodeException(String message) {
		super(message);
	}

	/**
	 * Only the cause's message is kept, not the cause itself; a null cause throws
	 * NullPointerException.
	 */
	public InvalidBarcodeException(Throwable cause) {
		super(cause.getMessage());
	}

	public InvalidBarcodeException(String message, Throwable cause) {
		super(message + cause.getMessage());
	}

}
