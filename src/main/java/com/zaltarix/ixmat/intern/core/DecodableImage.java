/*
 * Wraps another IDecodableImage and forwards every call to it unchanged, so size, pixel reads,
 * resizing and the source object all come from the wrapped image.
 */
package com.zaltarix.ixmat.intern.core;

import com.zaltarix.ixmat.core.IDecodableImage;

public class DecodableImage implements IDecodableImage 
{
	/**
	 * Kept by reference; if null, each forwarding method throws a NullPointerException.
	 */
	private IDecodableImage delegate;
	
	public DecodableImage(IDecodableImage imgToDecode)
	{
		this.delegate = imgToDecode;
	}
	
	public int getHeight() 
	{
		return this.delegate.getHeight();
	}
	
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) 
	{
		this.delegate.getRGB(rgbData, offset, scanlength, x, y, width, height);
	}
	
	public int getWidth() 
	{
		return this.delegate.getWidth();
	}
	
	public IDecodableImage resize(int width, int height)
	{
		return this.delegate.resize(width, height);
	}
	
	public Object getImageSource()
	{
		return this.delegate.getImageSource();
	}
}
