/*
 * Holds a decoding outcome fixed at construction: the message, an optional exception and the
 * validity flag, each returned exactly as given.
 */
package com.zaltarix.ixmat.intern.core.decoder;

import com.zaltarix.ixmat.core.IDecodingResult;

public class DecodingResultInternal implements IDecodingResult 
{
	private String resultMessage;
	/**
	 * The false default is always overwritten by the constructor.
	 */
	private boolean valid = false;
	private Exception exception;
	
	public DecodingResultInternal(String resultMessage, Exception e, boolean valid)
	{
		this.resultMessage = resultMessage;
		// Decoders pass null here on success, and MultiSymbolDecoder treats a null exception as
		// success.
		this.exception = e;
		this.valid = valid;
	}
	
	public Exception getException()
	{
		return this.exception;
	}
	
	public String getResultMessage() 
	{
		return this.resultMessage;
	}
	
	public boolean isValid() 
	{
		return this.valid;
	}
}
