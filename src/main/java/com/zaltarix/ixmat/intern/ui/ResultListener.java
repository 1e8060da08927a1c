/*
 * Callback invoked with a boolean flag when a process finishes.
 */
package com.zaltarix.ixmat.intern.ui;

public interface ResultListener {
	public void onFinished(boolean isStartable);
}
