package com.zaltarix.barme;

/**
 * An object of this class is a bar, i.e. one strip within a barcode
 * with a certain type (white or black) and a certain width.
 */
class Bar 
{
	/**
	 * true for black, false for white.
	 */
	private boolean type;
	/**
	 * Width in 1/PRECISION pixel, so 1500 is one and a half pixels.
	 */
	private long width;
	/**
	 * Number of single-module strips this bar spans. It is 0 until the bar calculation sets it,
	 * and at least 1 after that.
	 */
	private int number;
	
	/**
	 * constructor for the Bar object
	 * @param type Black (true) or white (false)
	 * @param width Width in 1/1000
	 */
	public Bar(boolean type, long width)
	{
		this.type=type;
		this.width=width;
		this.number=0;
	}
	
	/**
	 * Set the number property
	 * @param number The number to set (>0)
	 */
	public void setNumber(int number)
	{
		this.number=number;
	}
	
	/**
	 * Increase the number property
	 * @param i Increase by i
	 */
	public void increaseNumber(int i)
	{
		this.number+=i;
	}
	
	/**
	 * Was this bar black?
	 * @return true if bar is of type black, false otherwise for white
	 *
	 */
	public boolean isBlack()
	{
		return type;
	}
	
	/**
	 * Get the width
	 * @return width in 1/1000 as set in constructor
	 */
	public long getWidth() 
	{
		return width;
	}
	
	/**
	 * Get the number property
	 * @return number of single strips this bar spans
	 *
	 */
	public int getNumber() 
	{
		return number;
	}
	
	public String toString()
	{
		// Example output: "b,1500/1000" for a black bar one and a half pixels wide.
		return (type ? "b" : "w") + ","+width+"/"+Barcode.PRECISION;
	}
}
