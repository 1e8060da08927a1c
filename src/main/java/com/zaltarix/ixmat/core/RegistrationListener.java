package com.zaltarix.ixmat.core;

/**
 * Callback interface for handling registration results.
 * <br><br><i><b>Note:</b> This API belongs to the Symbol SDK (ISS), an interface library for setting up symbol decoder systems on mobile devices.</i>
 */
public interface RegistrationListener
{
	/**
	 * Called when a registration attempt has finished.
	 *
	 * @param ret An <code>IRegistrationResult</code> object.
	 */
	public void onRegistrationFinished(IRegistrationResult ret);
}
