package com.zaltarix.barme;

import com.zaltarix.fixpoint.sp.IterativeSharpening;
import com.zaltarix.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract class describing a <code>Barcode</code> of one of the following types:
 * <ul>
 * <li><code>EAN-13</code>
 * <li><code>UPC-A</code>
 * <li><code>EAN-8</code>
 * <li><code>Code128</code>
 * <li><code>Code128 Condensed Digits</code>
 * <li><code>Code39</code>
 * </ul>
 * supplied by an array of boolean strips where
 * <code>true</code> represents a black and
 * <code>false</code> a white strip on the barcode.
 * At the creation of an object (e.g. <code>BarcodeEAN13</code>),
 * the check sequence etc. will be tested and the <code>valid</code>
 * attribute set. If a barcode is not valid, a call to <code>getText()</code>
 * will throw an exception <code>InvalidBarcodeException</code>. You
 * should check if <code>isValid()</code> equals false, meaning that the
 * string recognized is not a valid barcode.
 * <p>
 * The barcode type is indicated as an <code>int</code> value which can be
 * or'ed to allow for a detection of several barcode types. A <code>type</code>
 * value can thus be the sum of the following constants:
 * <ul>
 * <li>BT_EAN_13
 * <li>BT_UPC_A
 * <li>BT_EAN_8
 * <li>BT_CODE_128
 * <li>BT_CODE_128_CONDENSED_DIGITS
 * <li>BT_CODE39
 * </ul>
 * <b>Hint:</b> You can use the constants BT_AUTO if you do not want
 * to specify which barcode type will be recognized.
 */
public abstract class Barcode
{
	/**
	 * Use this barcode type hint to give an automatic guess for
	 * the barcode type.
	 */
	public final static int BT_AUTO=-1;
	/**
	 * Use this barcode type hint to guess EAN-13 barcodes.
	 */
	public final static int BT_EAN_13=2;
	/**
	 * Use this barcode type hint to guess UPC-A barcodes.
	 */
	public final static int BT_UPC_A=1;
	/**
	 * Use this barcode type hint to guess EAN-13, UPC-A and EAN-8 barcodes which are all derived from
	 * EAN-13.
	 */
	public final static int BT_UPCA_ALL=7;
	/**
	 * Use this barcode type hint to guess EAN-8 barcodes.
	 */
	public final static int BT_EAN_8=4;
	/**
	 * Use this barcode type hint to guess CODE128 barcodes.
	 */
	public final static int BT_CODE_128=8;
	/**
	 * Use this barcode type hint to guess CODE128 Condensed Digits barcodes.
	 */
	public final static int BT_CODE_128_CONDENSED_DIGITS=16;
	/**
	 * Use this barcode type hint to guess CODE39 barcodes.
	 */
	public final static int BT_CODE39=32;
	/**
	 * Character returned when a strip pattern cannot be decoded.
	 */
  	final static public char UNKNOWN_CHARACTER=256;
  	
  	/**
  	 * Simulate three different constant thresholds.
  	 */
	final public static long[] THRESHOLDS={500, 650, 350};

	final public static int PRECISION=1000;
	  	
	  final private static long time=Debug.getCurrTime();
	
	private int stripsOffset=0;

	private static final int endOfTrialOffset=0;

	protected String text="";
	protected boolean valid=false;
	protected boolean[] strips;

	protected Barcode()
	{
	}

	protected Barcode(int[] image, long threshold, int typeHint)
	{
		strips=makeStrips(image, threshold, typeHint);
	}

	protected Barcode(boolean[] strips)
	{
		this.strips=strips;
	}

	/**
	 * Get a barcode from an image with a relative contrast threshold value.
	 * @param image The <code>int</code>array representing the image
	 * @param threshold   The value where black starts (typically between 500 = 50% and 650).
	 * Only positive (black) barcodes are recognized, a preprocessing with <code>invert()</code> will inverse the barcode.
	 * @param invert Interpret the barcode as inverse, i.e. a white barcode on a black rectangle
	 * @param reverse Also try to interpret the barcode reversed
	 * @param typeHint A hint for the barcode type. This can be one of BT_* or the sum of several BT_* types (e.g. BT_UPCA_ALL+BT_CODE39).
	 * @return A Barcode object
	 * @see Barcode
	 */
  	public static Barcode getBarcode(int[] image, long threshold, boolean invert, boolean reverse, int typeHint) 
	{
		int sharpenOrder=-1;
		int sharpenOrderValue=0;
		Barcode barcode=null;
		do
		{
	    	// Tries sharpening orders 0, 1, 2, 4 and 8 in turn; the loop stops once the next power
	    	// of two exceeds MAX_FILTER_ORDER. A valid barcode with empty text counts as a failure
	    	// and the next order is tried.
	    	barcode=Barcode.getBarcode(image, threshold, DEFAULT_THRESHOLD_SEARCH_STEPS, invert, reverse, typeHint, sharpenOrderValue);
			if (barcode!=null)
			{
				try 
				{
					if (barcode.isValid() && !barcode.getText().equals(""))
					{
						return barcode;
					}
				} 
				catch (InvalidBarcodeException e) 
				{
				}
			}
			sharpenOrderValue=1<<(++sharpenOrder);
		} while (sharpenOrderValue<=MAX_FILTER_ORDER);
		return new InvalidBarcode();
	}

	/**
	 * Get a barcode from an image with a relative contrast threshold value and a specified number of binary search steps to find the optimum value.
	 * @param image The <code>int</code>array representing the image
	 * @param threshold Between 0 and 1000. Only positive (black) barcodes are recognized, a preprocessing with <code>invert()</code> will inverse the barcode
	 * @param thresholdSearchSteps The maximum number of steps to search the optimum threshold
	 * @param invert Interpret the barcode as inverse, i.e. a white barcode on a black rectangle
	 * @param reverse Also try to interpret the barcode reversed
	 * @param typeHint A hint for the barcode type. This can be one of BT_* or the sum of several BT_* types (e.g. BT_UPCA_ALL+BT_CODE39).
	 * @param sharpenOrderValue The order of the sharpening filter, 0 for no sharpening
	 * @return A Barcode object
	 * @see Barcode
	 */
  	public static Barcode getBarcode(
  		int[] image
  		, long threshold 
  		, int thresholdSearchSteps
  		, boolean invert
  		, boolean reverse
  		, int typeHint
  		, int sharpenOrderValue
  		) 
	{
		int steps=0;
    	long lowerThreshold=0;
    	long upperThreshold=PRECISION;
    	int type=typeHint;
    	int barcodeType=typeHint;
    	// Splits the hint: "type" keeps only the EAN-13/UPC-A/EAN-8 bits and "barcodeType" keeps
    	// the rest, so the UPC family is tried first with its own bar calculation. BT_AUTO (-1)
    	// sets every bit in both parts.
    	barcodeType&=~(BT_EAN_13+BT_UPC_A+BT_EAN_8);
    	type-=barcodeType;
		if (invert)
		{
			image=(int[]) image.clone();	// keep the caller's image unchanged for further attempts
	    	invert(image);
	    }
    	if (sharpenOrderValue>0)
    	{
    		image=sharpenImage(image, sharpenOrderValue);
	    }
    	boolean[] strips;
    	Barcode barcode;
		// Narrows the threshold until the window is 100/1000 wide or the step budget runs out.
		// Each failed step moves a quarter of the way toward the bound that corrects the
		// black/white balance. Example: with bounds 0..1000 and threshold 500 giving mostly black,
		// the upper bound becomes 500 and the threshold becomes (1500+0)/4=375.
		while (upperThreshold-lowerThreshold>100 && steps++<thresholdSearchSteps)
		{
		    strips=makeStrips(image, threshold, type);
		    barcode=checkLine(strips, reverse, type);
		    // Falls back to the non-UPC types only when the UPC attempt gives nothing valid.
		    // CODE39 gets a separate pass because makeStrips caps its bars at two modules when the
		    // hint is exactly BT_CODE39.
		    if ((barcode==null || !barcode.isValid()) && (barcodeType&~BT_CODE39)!=0)
		    {
			    strips=makeStrips(image, threshold, barcodeType&~BT_CODE39);
			    barcode=checkLine(strips, reverse, barcodeType&~BT_CODE39);
		    }
		    if ((barcode==null || !barcode.isValid()) && (barcodeType&BT_CODE39)!=0)
		    {
			    strips=makeStrips(image, threshold, BT_CODE39);
			    barcode=checkLine(strips, reverse, BT_CODE39);
		    }
		    // checkLine never returns null, so this exit does not take effect here. An invalid
		    // result goes on to the threshold adjustment.
		    if (barcode==null)
		    {
		    	return new InvalidBarcode();
		    }
		    if (barcode.isValid())
		    {
		    	return barcode;
		    }
		    // Uses the strips from the last attempt, which may come from the CODE39 pass and not
		    // the UPC pass.
		    if (moreBlackThanWhiteInBarcode(strips))
		    {
		    	upperThreshold=threshold;
		    	threshold=(3*upperThreshold+lowerThreshold)/4;
		    }
		    else
		    {
		    	lowerThreshold=threshold;
		    	threshold=(3*lowerThreshold+upperThreshold)/4;
		    }
		}
		return new InvalidBarcode();
	}
	
	
	public static Barcode getBarcode(int[] image, boolean invert, boolean reverse, int typeHint) 
	{
		// a single pass without sharpening
		int sharpenOrder=0;
		int sharpenOrderValue=0;
		Barcode barcode;
		do
		{
	    	barcode=Barcode.getBarcode(image, invert, reverse, typeHint, sharpenOrderValue);
			if (barcode!=null)
			{
				try 
				{
					if (barcode.isValid() && !barcode.getText().equals(""))
					{
						return barcode;
					}
				} 
				catch (InvalidBarcodeException e) 
				{
				}
			}
			sharpenOrderValue=1<<(++sharpenOrder);
		} while (sharpenOrderValue<=0);
		return new InvalidBarcode();
	}


	/**
	 * Use a constant list of threshold values to find a barcode.
	 */
	public static Barcode getBarcode(int[] image, boolean invert, boolean reverse, int typeHint, int sharpenOrderValue) 
	{
    	if (sharpenOrderValue>0)
    	{
    		image=sharpenImage(image, sharpenOrderValue);
	    }
    	Barcode barcode;
    	// Each threshold goes through the full search above, including its own sharpening loop.
    	// The first valid result wins.
    	for (int index=0; index<THRESHOLDS.length; index++)
    	{
    		barcode=Barcode.getBarcode(image, THRESHOLDS[index], invert, reverse, typeHint);
			if (barcode!=null && barcode.isValid())
			{
				return barcode;
			}
    	}
		return new InvalidBarcode();
	}

	
  	public static Barcode getBarcode(int[] image, boolean invert, boolean reverse)
	{
  		return getBarcode(image, invert, reverse, BT_AUTO);
	}
  	public static Barcode getBarcode(int[] image)
	{
  		return getBarcode(image, false, false);
	}

 	private static int[] sharpenImage(final int[] image, int sharpenOrderValue)
 	{
 		// Hands over the whole length with a null second argument; a new array replaces the local
 		// reference.
 		return IterativeSharpening.sharpen(image, null, image.length, sharpenOrderValue, SHARPEN_FILTER);
 	}

	final private static int DEFAULT_THRESHOLD_SEARCH_STEPS=3;
	final private static boolean MAKE_HOMOGENEOUS=false;
	final private static int LOCAL_WIDTH=40;
	final private static int SHARPEN_FILTER=12;
	final private static int MAX_FILTER_ORDER=8;
	
	/**
	 * @param image Pixel strips
	 * @param typeHint One of Barcode.BT_*.
	 */
    protected Barcode(int[] image, int typeHint) 
    {
    	this(image, 500, typeHint);
	}

	/**
	 * From a picture-strip produce a boolean array of black and white strips.
	 * The algorithm is:
	 * 1. Find minimum and maximum brightness value, threshold is the interpolation between these (a value of 0 meaning the minimum brightness and a value of 1000 the maximum brightness), adapted locally within LOCAL_WIDTH pixels on each side
	 * 2. Split the picture strip into bars where the brightness crosses the threshold
	 * 3. Keep only the bars between the picture borders
	 * 4. Detect the minimum width of the bars and convert each bar to a number of strips
	 * @param image Pixel strip
	 * @param threshold Between 0 and 1000
	 * @param typeHint One of Barcode.BT_* or the sum of several of them
	 * @return The strips (<code>true</code> for black), an empty array if no barcode was found.
	 */
	protected static boolean[] makeStrips(int[] image, long threshold, int typeHint)
	{
		Vector<Bar> lines=new Vector<Bar>();

		int length=image.length;
		ImageStatistics is=new ImageStatistics(image);
		int min=is.getMin();
		int max=is.getMax();
		long[] threshs=new long[length];
		// Keeps thresholds scaled by PRECISION to avoid division. Example: with min 20, max 220
		// and threshold 500, the result is 220*500+500*20=120000, compared against pixel*1000, so
		// the cut-off is 120.
		long absThresh=max*threshold + (PRECISION-threshold)*min;
		for (int i=0; i<length; i++)
		{
			threshs[i]=absThresh;
		}
		boolean[] strips;
		// Images shorter than 81 pixels (1+2*LOCAL_WIDTH) never yield strips, which leaves an
		// empty array.
		if (length>=1+2*LOCAL_WIDTH)
		{
			for (int i=LOCAL_WIDTH; i<length-LOCAL_WIDTH; i++)
			{
				int localmin=max;
				int localmax=min;
				// Uses an 81-pixel window. A window whose contrast is below a quarter of the
				// global range keeps the global threshold, so flat regions do not flip on noise.
				for (int s=i-LOCAL_WIDTH; s<=i+LOCAL_WIDTH; s++)
				{
					// The minimum starts at the global max and the maximum at the global min, so
					// each pixel is checked against both.
					if (image[s]<localmin)
					{
						localmin=image[s];
					}
					if (image[s]>localmax)
					{
						localmax=image[s];
					}
				}
				if ((localmax-localmin)*CONTRAST_FACTOR < max-min)
				{
					threshs[i]=absThresh;
				}
				else
				{
					threshs[i]=localmax*threshold + (PRECISION-threshold)*localmin;
				}
			}
			// Edge pixels with no full window copy the nearest computed local threshold.
			for (int i=0; i<LOCAL_WIDTH; i++)
			{
				threshs[i]=threshs[LOCAL_WIDTH];
			}
			for (int i=length-LOCAL_WIDTH; i<length; i++)
			{
				threshs[i]=threshs[length-LOCAL_WIDTH-1];
			}
			
			// Starts the first bar half a pixel before pixel 0, in units of 1/PRECISION pixel.
			long left=-500;
			boolean current;
		    // A pixel darker than the threshold is black (true).
		    if (image[0]*PRECISION<threshs[0])
		    {
		    	current=true;
		    }
		    else
		    {
		    	current=false;
		    }
		    for (int i=1; i<length; i++) 
		    {
		      if ((current && image[i]*PRECISION>threshs[i]) || (!current && image[i]*PRECISION<threshs[i]))
		      {
		        long valBefore=image[i-1]*PRECISION-threshs[i-1];
		        if (valBefore<=0)
		        {
		        	valBefore=-valBefore;
		        }
		        long valAfter=image[i]*PRECISION-threshs[i];
		        if (valAfter<=0)
		        {
		        	valAfter=-valAfter;
		        }
		        // Places the edge at a sub-pixel position by linear interpolation between the two
		        // pixels. Example: with a distance of 30 before and 10 after at i=5, right =
		        // 4000+1000*30/40 = 4750.
		        long right=(i-1)*PRECISION+(PRECISION*valBefore)/(valBefore+valAfter);
		        long center=(left+right)/2;
		        // Bars are judged by their centre. Bars left of the left border are dropped, and
		        // scanning stops at the first one past the right border. A bar still open at the
		        // end of the image is never added.
		        if (center>is.getRightBorder())
		        {
		        	break;					// remove everything after borders
		        }
		        else if (center>=is.getLeftBorder())
		        {
		        	lines.addElement(new Bar(current, right-left));
		        }
		        left=right;
		        if (image[i]*PRECISION<threshs[i])
			    {
			    	current=true;
			    }
			    else
			    {
			    	current=false;
			    }
		      }
		    }			
			
			// Tries the UPC module estimate first when a UPC type is hinted. On failure it uses
			// the general estimate, which may overwrite the numbers the first one set.
			if (((typeHint&BT_UPCA_ALL)!=0 && BarcodeUPC.calculateBars(is, lines)) || calculateBars(is, lines))
			{
				int firstIndex=0;
				int lastIndex=lines.size()-1;
				int totalnum=lastIndex-firstIndex+1;
				int totalStrips=0;
				for (int i=firstIndex; i<=lastIndex && i<totalnum; i++)
				{
					Bar bar=lines.elementAt(i);
					// Applies only when the hint is exactly BT_CODE39, not when CODE39 is part of
					// a combined hint.
					if (typeHint==BT_CODE39 && bar.getNumber()>2)
					{
						bar.setNumber(2);		// max quotient 2 for CODE 39
					}
					totalStrips+=bar.getNumber();						// split Bars in single bits
				}
				strips=new boolean[totalStrips];
				int index=0;
				for (int i=firstIndex; i<=lastIndex && i<totalnum; i++)
				{
					Bar bar=lines.elementAt(i);
					int barnum=bar.getNumber();
					boolean col=bar.isBlack();
					for (int b=0; b<barnum; b++, index++)
					{
						strips[index]=col;
					}
				}
			}
			else	// no symbol recognized
			{
				strips=new boolean[0];
			}
		}
		else
		{
			strips=new boolean[0];
		}
		return strips;
	}

	/**
	 * Calculate the number of single strips for each bar from the relation of the bar widths.
	 * @param lines Vector of bars
	 * @return <code>true</code>, if the numbers could be calculated, <code>false</code> otherwise
	 */
	protected static boolean calculateBars(ImageStatistics is, Vector lines)
	{
		if (lines!=null)
		{
			// Starts the minimum search above any bar width so that the first bar always replaces
			// it.
			long min=is.getSymbolWidth()*PRECISION;
			for (Enumeration e=lines.elements(); e.hasMoreElements(); )
			{
				Bar bar=(Bar)e.nextElement();
				if (bar.getWidth()<min)
				{
					min=bar.getWidth();
				}
			}
			int number=0;
			long sum=0;
			for (Enumeration e=lines.elements(); e.hasMoreElements(); )
			{
				Bar bar=(Bar)e.nextElement();
				// Averages all bars narrower than 1.4 times the narrowest as the first module
				// width. This can only fail on an empty list.
				if (bar.getWidth()< (7*min)/5)
				{
					sum+=bar.getWidth();
					number++;
				}
			}
			if (number==0)
			{
				return false;
			}
			min=sum/number;
			for (Enumeration e=lines.elements(); e.hasMoreElements(); )
			{
				Bar bar=(Bar)e.nextElement();
				// Rounds width/module to the nearest integer in fixed point, and never below one
				// module.
				int num=(int)(((bar.getWidth()*PRECISION)/min+500)/PRECISION);
				if (num==0) num=1;
				bar.setNumber(num);
			}
			
			int count=0;
			boolean change;
			
			// Refine the module width by averaging, do it twice
			
			// Eliminate end effects
			int denominator=lines.size()-2;
			// Needs at least three bars, because the first and last are left out of the refinement
			// average.
			if (denominator<=0)
			{
				return false;
			}
			// Re-estimates the module width from the inner bars and recomputes the counts. This
			// repeats while counts change, but at most NUMBER_OPTIMIZATION_LOOPS (2) times.
			do
			{
				change=false;
				long div=0;
				long factor=0;
				
				Enumeration bars=lines.elements();
				bars.nextElement();		// leave out the first bar
				while (bars.hasMoreElements())
				{
					Bar bar=(Bar)bars.nextElement();
					{
					// Integer division by the current count. "factor" holds the last bar's share
					// after the loop, and that share is subtracted below.
					factor=bar.getWidth() / bar.getNumber();
					div+=factor;
					}
				}
				div-=factor;			// leave out the last bar
				// If the average of the inner bars reaches zero, the division below fails with
				// ArithmeticException.
				div/=denominator;
				for (Enumeration e=lines.elements(); e.hasMoreElements(); )
				{
					Bar bar=(Bar)e.nextElement();
					{
					int newNumber=(int)(((bar.getWidth()*PRECISION)/div+500)/PRECISION);
					if (newNumber==0)
					{
						newNumber=1;
					}
					if (newNumber != bar.getNumber())
					{
						bar.setNumber(newNumber);
						change=true;
					}
					}
				}
				count++;
				if (count>=NUMBER_OPTIMIZATION_LOOPS)
				{
					change=false;
				}
			} while (change);
			return true;
		}
		else
		{
			return false;
		}
	}	

	/**
	 * Add two vectors<br>
	 * Used to attach the strings resulting from recognition of barcode pictures
	 * @param orig Vector 1
	 * @param addition Vector 2
	 * @return Vector origin (added)
	 */
	protected Vector mergeVector(Vector orig, Vector addition)
	{
		for (int loop=0; loop<addition.size(); loop++)
		{
			orig.addElement(addition.elementAt(loop));
		}
		return orig;
	}

	/**
	 * Prepend a string to all elements of a vector<br>
	 * Used when representing the bars as strings "0" (white) and "1" (black)
	 * @param vec The vector of strings (with representation of bars as 0-1)
	 * @param pre A string to prepend for each element
	 * @return The prepended vector
	 */
	protected Vector prepend(Vector vec, String pre)
	{
		// A null vector counts as one empty string, so the result holds just the prefix.
		if (vec==null)
		{
			vec=new Vector();
			vec.addElement("");
		}
		Vector newvec=new Vector();
		for (int loop=0; loop<vec.size(); loop++)
		{
			newvec.addElement(pre + vec.elementAt(loop));
		}
		return newvec;
	}

	/**
	 * Produce a string representation from the barcode strips<br>
	 * Use the offset (stripsOffset) to determine the first bar
	 * @param offset Offset from current strip reading position (0 = use first strip)
	 * @param number Number of strips to include in the string
	 * @return String with number of "0" (white) and "1" (black) bars
	 */
	protected String getNextStrips(int offset, int number)
	{
		String str="";
		for (int loop=0; loop<number; loop++)
		{
			// Reads past the end are skipped, so the result can be shorter than "number".
			if (stripsOffset+offset+loop < strips.length)
			{
				if (strips[stripsOffset+offset+loop] == true)
				{
					str += "1";
				}
				else
				{
					str += "0";
				}
			}
		}
		return str;
	}

	/**
	 * Resolve a character string from the barcode strips.<br>
	 * Try to uniquely resolve this
	 * @param vec Vector of strings composed of "0" and "1"
	 * @return Resolved barcode character or UNKNOWN_CHARACTER
	 */
	protected char decode(Vector vec)
	{
		// Returns the first candidate that decodes; order matters when several match. Empty
		// strings are skipped.
		for (int loop=0; loop < vec.size(); loop++)
		{
			String str=(String) vec.elementAt(loop);
			if (str.length()>0)
			{
				char ch=getChar(str);
				if (ch!=UNKNOWN_CHARACTER)
				{
					return ch;
				}
			}
		}
		return UNKNOWN_CHARACTER;
	}
	
	/**
	 * Resolve a character string from the barcode strips.<br>
	 * Try to uniquely resolve this
	 * @param str String composed of "0" and "1"
	 * @return Resolved barcode character or UNKNOWN_CHARACTER
	 */
	protected char decode(String str)
	{
		if (str.length()>0)
		{
			char ch=getChar(str);
			if (ch!=UNKNOWN_CHARACTER)
			{
				return ch;
			}
		}
		return UNKNOWN_CHARACTER;
	}
	
	public boolean isValid()
	{
		return valid;
	}
	
	public String getText()
		throws InvalidBarcodeException
	{
		if (!isValid())
		{
			throw new InvalidBarcodeException("Invalid barcode");
		}
		return text;
	}
	
	public String toString()
	{
		return isValid() ? text : "Invalid barcode";
	}

	// checks the strips for each barcode type allowed by the type hint,
	// optionally also reversed; returns the first valid barcode or an InvalidBarcode
	private static Barcode checkLine(boolean[] strips, boolean reverse, int typeHint)
	{
		Barcode barcode=new InvalidBarcode();
		boolean[] reverseStrips=null;
		  if (reverse)
		  {
			  reverseStrips=reverse(strips);
		  }
	      // Checks in a fixed order: EAN-13/UPC-A, then EAN-8, then CODE128, then CODE39. The
	      // forward strips are tried before the reversed ones. The last invalid attempt is
	      // returned if none match.
	      if (doBarcode(BT_EAN_13, typeHint)||doBarcode(BT_UPC_A, typeHint))
	      {
			barcode=new BarcodeEAN13(strips);
			if (barcode.isValid())
			{
	            return barcode;
			}
			if (reverse)
			{
				barcode=new BarcodeEAN13(reverseStrips);
				if (barcode.isValid())
				{
		            return barcode;
				}
			}
	      }
	      if (doBarcode(BT_EAN_8, typeHint))
	      {
				barcode=new BarcodeEAN8(strips);
				if (barcode.isValid())
				{
		            return barcode;
				}
				if (reverse)
				{
					barcode=new BarcodeEAN8(reverseStrips);
					if (barcode.isValid())
					{
			            return barcode;
					}
				}
	      }
	      if (doBarcode(BT_CODE_128, typeHint))
	      {
				barcode=new BarcodeCODE128(strips);
				if (barcode.isValid())
				{
		            return barcode;
				}
				if (reverse)
				{
					barcode=new BarcodeCODE128(reverseStrips);
					if (barcode.isValid())
					{
			            return barcode;
					}
				}
		  }
	      if (doBarcode(BT_CODE39, typeHint))
	      {
				barcode=new BarcodeCODE39(strips);
				if (barcode.isValid())
				{
		            return barcode;
				}
				if (reverse)
				{
					barcode=new BarcodeCODE39(reverseStrips);
					if (barcode.isValid())
					{
			            return barcode;
					}
				}
			}
		
        return barcode;
	}
	
	private static void invert(int[] image)
	{
		int min=Integer.MAX_VALUE;
		int max=Integer.MIN_VALUE;
		int i;
		
		for (i=0; i<image.length; i++)
		{
			if (image[i]<min) min=image[i];
			if (image[i]>max) max=image[i];
		}
		for (i=0; i<image.length; i++)
		{
			// Mirrors values against the maximum only, so the old minimum becomes max-min and the
			// old maximum becomes 0.
			image[i]=max-image[i];
		}
	}

	private static boolean[] reverse(boolean[] strips)
	{
	    boolean[] reverse=new boolean[strips.length];

	    // Builds a new array and leaves the input untouched.
	    for (int index=strips.length-1; index>=0; index--)
	    {
	      reverse[strips.length-1-index]=strips[index];
	    }
		return reverse;	    
	}
	
	private static boolean doBarcode(int type, int typeHint)
	{
		return ((typeHint & type) != 0);
	}
	
	final private static int MAX_NUMBER=7;
	final private static int NUMBER_OPTIMIZATION_LOOPS=2;
	final private static int CONTRAST_FACTOR=4;
		
	/**
	 * Check if there are more black strips than white strips.
	 * In this case check the contrast threshold more near to 0, otherwise
	 * near to 100% (1000).
	 * @param strips The strips, <code>true</code> for black
	 * @return <code>true</code> if more black than white strips found, <code>false</code> otherwise
	 */
	protected static boolean moreBlackThanWhiteInBarcode(boolean[] strips)
	{
		int foundBlack=0;
		int foundWhite=0;
		for (int i=0; i<strips.length; i++)
		{
		    if (strips[i])
		    {
		    	foundBlack++;
		    }
		    else
		    {
		    	foundWhite++;
		    }
		}
		return (foundBlack>foundWhite);
	}

	protected abstract char getChar(String str);

	protected abstract int getType()
		throws InvalidBarcodeException;

	/**
	 * Calculate an estimate for the black/white threshold value by
	 * looking at the median of the histogram of the middle third of the image
	 * @param image The image
	 * @return The threshold value relative to the contrast range
	 */
	private static long getThresholdFromMedian(int[] image)
	{
		int num=image.length;
		int minValue=255;
		int maxValue=0;
		int i;
		
		for (i=0; i<image.length; i++)
		{
			if (image[i]<minValue)
			{
				minValue=image[i];
			}
			if (image[i]>maxValue)
			{
				maxValue=image[i];
			}
		}
		// Assumes pixel values from 0 to 255; a negative value would index out of range.
		int[] hist=new int[maxValue+1];
		int border=image.length/3;					// don't take borders into statistics
		num-=2*border;
	    if (num>0)
	    {
	    	for (i=border; i<image.length-border; i++)
	    	{
	    		hist[image[i]]++;
	    	}
	    	// find median
	    	int count=0;
	    	i=0;
	    	// Walks the histogram of the middle third until half the samples are counted. The
	    	// median is then interpolated back within the last bin and scaled to 0..1000 of the
	    	// contrast range.
	    	while (count<(num/2))
	    	{
	    		count+=hist[i++];
			}
	    	if (--i>0)
	    	{
	    		int div=hist[i];
	    		long delta=count-num/2;
		    	long median=i*PRECISION-(delta*PRECISION)/div;
				// Divides by zero if every pixel has the same value.
				median=(median-(minValue*PRECISION))/(maxValue-minValue);
				return median;
	    	}
	    	else
	    	{
	    		// Fallback used when the median falls in bin 0 or the middle third is empty.
	    		return 128000L;
	    	}
		}
		else
		{
			return 128000L;
		}
	}
}
