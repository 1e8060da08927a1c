package com.zaltarix.ixmat.core;

/**
 * Describes objects containing a 2D pattern of bits.
 * 
 * <br><br><i><b>Note:</b> This API belongs to the Symbol SDK (ISS), an interface library for setting up symbol decoder systems on mobile devices.</i>
 */
public interface IBitPattern
{
	/** 
	 * Returns the value of a specific bit.
	 * <br>Counting starts at 0.
	 * 
	 * @param x The bit's x position from the left (0 is left). 
	 * @param y The bit's y position from the top (0 stands for top). 
	 */ 
	public boolean getBit(int x, int y); 
	
	/**
	 * Returns the height of the bit pattern in bits.
	 * 
	 * @return The bit pattern's height. 
	 */ 
	public int getHeight();
	
	/**
	 * Returns the width of the bit pattern in bits.
	 * 
	 * @return The bit pattern's width. 
	 */ 
	public int getWidth();
}
