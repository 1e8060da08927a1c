/*
 * Stores the name each subclass passes to the constructor, such as "Barcode" or "QR-Code", and
 * returns it from getName.
 */
package com.zaltarix.ixmat.intern.core.decoder;

import com.zaltarix.ixmat.core.ISymbolDecoder;

/** Implements basic functionality of each decoder. */
public abstract class AbstractSymbolDecoder implements ISymbolDecoder
{
	protected final String name;
	
	public AbstractSymbolDecoder(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
}
