/*
 * Exposes a RegistrationResultInternal through the public IRegistrationResult interface by
 * forwarding each getter to the wrapped instance, so it holds no state of its own and a null
 * delegate fails on first access.
 */
package com.zaltarix.ixmat.intern.core.registration;

import com.zaltarix.ixmat.core.IRegistrationResult;

import java.util.Date;

public class RegistrationResult implements IRegistrationResult {
	private RegistrationResultInternal delegate;
	
	public RegistrationResult(RegistrationResultInternal registrationResult) {
		delegate=registrationResult;
	}

	public Date getEndDate() {
		return delegate.getEndDate();
	}

	public long getEndTime() {
		return delegate.getEndTime();
	}

	public Exception getException() {
		return delegate.getException();
	}

	public byte getResultType() {
		return delegate.getResultType();
	}

	public String getLicenseID() {
		return delegate.getLicenseID();
	}

}
