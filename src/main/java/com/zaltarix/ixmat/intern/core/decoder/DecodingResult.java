/*
 * Wraps another IDecodingResult and forwards the exception, message and validity calls to it,
 * adding no state of its own.
 */
package com.zaltarix.ixmat.intern.core.decoder;

import com.zaltarix.ixmat.core.IDecodingResult;

public class DecodingResult implements IDecodingResult 
{

	private IDecodingResult delegate;
	
	public DecodingResult(IDecodingResult res)
	{
		this.delegate = res;
	}
	
	public Exception getException()
	{
		return this.delegate.getException();
	}
	
	public String getResultMessage() 
	{
		return this.delegate.getResultMessage();
	}
	
	public boolean isValid() 
	{
		return this.delegate.isValid();
	}
	
}
