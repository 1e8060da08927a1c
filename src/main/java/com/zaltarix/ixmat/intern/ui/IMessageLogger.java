/*
 * Callback contract for reporting either an exception or a plain text message.
 */
package com.zaltarix.ixmat.intern.ui;

public interface IMessageLogger {
	public void logMessage(Exception e);
	public void logMessage(String message);
}
