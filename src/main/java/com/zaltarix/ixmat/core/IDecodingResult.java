package com.zaltarix.ixmat.core;

/** 
 * Objects of type <code>IDecodingResult</code> describe the result of a decode operation executed with the Symbol SDK (ISS).
 * 
 * This result provides status- and result-information.
 * 
 * <br><br><i><b>Note:</b> This API belongs to the Symbol SDK (ISS), an interface library for setting up symbol decoder systems on mobile devices.</i>
 * 
 * @see ISymbolDecoder
 * @see ISymbolDecoder.decodeSymbol(IDecodableImage)
 */
public interface IDecodingResult 
{
	/**
	 * Returns a possible flaw-/error-message.
	 * Only useful if {@see isValid} returns <code>false</code>.
	 * 
	 * @return A possible value is <i>Decoding Error: Invalid DataMatrix</i>. 
	 * 
	 */
	public Exception getException();
	/**
	 * Returns the result of the decoding as string.
	 * Only useful if {@see isValid} returns <code>true</code>.
	 * 
	 * @return If a DataMatrix was decoded this string could be <i>372158uhdUHDfw</i>.
	 * 
	 */
	public String getResultMessage();
	/**
	 * Returns whether the decode operation was succesful or not.
	 * 
	 * @return <code>true</code> if a symbol was decoded. 
	 */
	public boolean isValid();
}
