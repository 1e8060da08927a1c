/*
 * Contract for receiving decodable snapshot images and for attaching a ResultListener to this
 * receiver.
 */
package com.zaltarix.ixmat.intern.ui;

import com.zaltarix.ixmat.core.IDecodableImage;

public interface SnapshotListener {
	public abstract void onSnapshotAvailable(IDecodableImage snapshot);
	public abstract void setResultListener(ResultListener resultListener);
}
