package com.zaltarix.ixmat.core;

/**
 * Constant class defining the types of symbologies that can be decoded by symbol decoders.  
 *
 * <br><br><i><b>Note:</b> This API belongs to the Symbol SDK (ISS), an interface library for setting up symbol decoder systems.</i>
 * 
 * @see ISymbolDecoder
 */
public final class SymbolType
{
	/**
	 * Specifies type DataMatrix.
	 */
	public final static int DATAMATRIX = 1; 
	/**
	 * Specifies type QR-Code.
	 */
	public final static int QRCODE = 2;
	/**
	 * Specifies type barcode.
	 */
	public final static int BARCODE = 3;	
	
	/**
	 * Private so the class only serves as a holder of the int constants 1 to 3.
	 */
	private SymbolType()
	{}
}
