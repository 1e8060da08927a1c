package com.zaltarix.ixmat.core;

import java.util.Date;

/** 
 * Objects of type IRegistrationResult describe the result of a
 * register operation.
 * <br><br><i><b>Note:</b> This API belongs to the Symbol SDK (ISS), an interface library for setting up symbol decoder systems on mobile devices.</i>
 * 
 * @see com.zaltarix.ixmat.core.IParameter
 * @see RegistrationListener
 */
public interface IRegistrationResult 
{

	/**
	 * Date up to which the ISS will work properly.
	 * 
	 * @return The <code>Date</code> up to which the ISS can be used properly.
	 */
	public Date getEndDate();

	/**
	 * Time in milliseconds up to which the ISS will work properly. 
	 * 
	 * @return The time in milliseconds up to which the ISS can be used properly.
	 */
	public long getEndTime();

	/**
	 * Returns a possible flaw-/error-message.
	 * Only useful if {@see IRegistrationResult.getResultType)()} returns one of <code>RegistrationResultType.T_ERR_*</code>.
	 * 
	 * @return A possible value is <i>ERROR: registration failed</i>.
	 * 
	 */
	public Exception getException();
	/**
	 * Returns the unique identifier of the ISS license returned by the registration. 
	 * Only useful if status is <code>RegistrationResultType.T_NEW</code> or <code>RegistrationResultType.T_OLD</code>.
	 * 
	 * @return license ID that is returned by the license server, or a default value.
	 * 
	 */
	public String getLicenseID();

	/**
	 * Returns the result type of the registration.
	 * 
	 * @return A possible value is <code>RegistrationResultType.T_ERR_CONN</code>.
	 * 
	 */
	public byte getResultType();
}
