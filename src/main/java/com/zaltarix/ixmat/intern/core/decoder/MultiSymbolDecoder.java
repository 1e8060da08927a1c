/*
 * Tries several decoders on one image in array order and returns the first result that carries no
 * exception.
 */
package com.zaltarix.ixmat.intern.core.decoder;

import com.zaltarix.ixmat.core.IDecodableImage;
import com.zaltarix.ixmat.core.IDecodingResult;
import com.zaltarix.ixmat.core.ISymbolDecoder;

/** Holds an array of symbol decoders and tries them in turn to deliver a valid decoding result. */
class MultiSymbolDecoder extends AbstractSymbolDecoder
{
	/**
	 * Kept by reference; null entries are skipped during decoding.
	 */
	private final ISymbolDecoder[] decoders;
	
	MultiSymbolDecoder(ISymbolDecoder[] decoders)
	{
		super("Multi");
		this.decoders = decoders;
	}

	public IDecodingResult decodeSymbol(IDecodableImage img)
	{
		IDecodingResult dr = null;
		
		for (int i=0; i<this.decoders.length; i++)
		{
			if (this.decoders[i] == null)
			{
				continue;
			}
			
			try
			{
				System.out.println("Decoding using " + this.decoders[i].getName());	
				dr = this.decoders[i].decodeSymbol(img);
				
				// Success is judged by a missing exception, not by isValid; a failed result from
				// one decoder is dropped and the next decoder runs.
				if(dr != null && dr.getException() == null)
				{
					return dr;
				}
			}
			catch (Throwable e)
			{
				// Any Throwable from a decoder is printed, and the loop continues with the next
				// decoder.
				e.printStackTrace();
			}
		}
		
		// Reached when the array is empty or every decoder failed or threw.
		return new DecodingResultInternal("Symbol could not be recognized.", new Exception("Symbol could not be recognized."), false);
	}
}
