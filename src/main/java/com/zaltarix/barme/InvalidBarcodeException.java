package com.zaltarix.barme;

public class InvalidBarcodeException extends Exception {

	public InvalidBarcodeException() {
		super();
	}

	public InvalidBarcodeException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause and its message; a null cause throws NullPointerException.
	 */
	public InvalidBarcodeException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public InvalidBarcodeException(String message, Throwable cause) {
		super(cause.getMessage() == null ? message : message + cause.getMessage(), cause);
	}

}
