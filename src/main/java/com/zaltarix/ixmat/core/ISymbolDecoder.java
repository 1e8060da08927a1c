package com.zaltarix.ixmat.core;

/** 
 * Resembles an encoding format and provides methods for decoding it.
 * 
 * <br><br><i><b>Note:</b> This API belongs to the Symbol SDK (ISS), an interface library for setting up symbol decoder systems on mobile devices.</i>
 * 
 * @see IDecodableImage
 * @see IDecodingResult
 * @see SymbolDecoderFactory
 */
public interface ISymbolDecoder  
{
	/**
	 * Returns this ISymbolDecoder's name.
	 * 
	 * @return The decoder's name, e.g. "DataMatrix".
	 */ 
	public String getName();
	
	/**
	 * Decodes a symbol from the decodable image.
	 * 
	 * @param img The image to be decoded. 
	 * @return The decoding result.
	 */	
	public IDecodingResult decodeSymbol(IDecodableImage img);
}
