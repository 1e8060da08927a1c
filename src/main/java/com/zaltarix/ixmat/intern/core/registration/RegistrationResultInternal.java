/*
 * Holds one registration outcome: a result type, an optional license ID, an end time in
 * milliseconds and an optional error message, with the shorter constructors delegating to the
 * four-argument one.
 */
package com.zaltarix.ixmat.intern.core.registration;

import java.util.Date;

public class RegistrationResultInternal {
	private final long endTime;
	private final byte type;
	private String licenseID;
	private final String errorMessage;

	public RegistrationResultInternal(byte resultType) {
		this(resultType, null);
	}

	public RegistrationResultInternal(byte resultType, String licenseID, long validTill) {
		this(resultType, licenseID, validTill, null);
	}

	/**
	 * Error results get end time 0 and no license ID, so getEndDate returns the epoch.
	 */
	public RegistrationResultInternal(byte resultType, String errorMessage) {
		this(resultType, null, 0L, errorMessage);
	}

	public RegistrationResultInternal(byte resultType, String licenseID, long validTill, String errorMessage) {
		this.endTime=validTill;
		this.type=resultType;
		this.licenseID=licenseID;
		this.errorMessage=errorMessage;
	}

	public Exception getException() {
		// Builds a new Exception from the message on each call, or returns null when no message is
		// set.
		return errorMessage!=null?new Exception(errorMessage):null;
	}

	public long getEndTime() {
		return endTime;
	}

	public Date getEndDate() {
		return new Date(endTime);
	}

	public byte getResultType() {
		return type;
	}

	public String getLicenseID() {
		return licenseID;
	}
}
