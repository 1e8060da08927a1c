package com.zaltarix.ixmat.ui;

import com.zaltarix.ixmat.core.IDecodingResult;

/**
 * Camera UI callbacks for snapshots and finished decoding.
 */
public interface SymbolDecoderUIListener {
    /**
     * Called whenever a snapshot was taken.
     */
    public void onSnapshotAvailable();
    
    /**
     * Called when a scan process has finished. Use the IDecodingResult
     * interface to request the information required there.
     */
    public void onSymbolDecoded(IDecodingResult decodingResult);
}
