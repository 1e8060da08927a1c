package com.zaltarix.license;

/**
 * An interface which will receive notifications when the registration process has finished its execution.
 */
public interface RegistrationListener {
	
	/**
	 * Notification that the registration process is finally done.
	 * @param result the registration result, maybe <code>null</code>.
	 */
	void onRegistrationFinished(IResult result);
	
	/**
	 * The state when the application connects to the server.
	 */
	int STATE_CONNECTING = 1;

	/**
	 * The state when the application has connected to the server
	 * and is about to send information to the server.
	 */
	int STATE_SENDING = 2;
	
	/**
	 * The state when the application has sent all necessary information
	 * to the server and is about to receive the server's answer
	 */
	int STATE_RECEIVING = 3;
	
	/**
	 * Called to notify that the state of the registration process has
	 * changed, e.g. from sending to receiving
	 * @param newState one of the STATE_ constants
	 */
	void onStateChange(int newState);
}
