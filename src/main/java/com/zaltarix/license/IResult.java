package com.zaltarix.license;

import com.zaltarix.license.server.IResultCodes;

/**
 * Result returned by the registration process.
 */
public interface IResult extends IResultCodes {

	/**
	 * Determines whether this result is an error.
	 * @return true if this result is an error.
	 */
	boolean isError();

	/**
	 * The exception which occurred.
	 * @return The exception which caused the error
	 */
	Exception getException();

	/**
	 * The returned license.
	 * @return the license returned by the server.
	 */
	ILicense getLicense();

	/**
	 * The status code returned by the server.
	 * @return the status code returned by the server.
	 */
	byte getStatusCode();
}
