package com.zaltarix.ixmat.intern.core.decoder;

import com.zaltarix.barme.Barcode;
import com.zaltarix.barme.InvalidBarcode;
import com.zaltarix.ixmat.core.IDecodableImage;
import com.zaltarix.util.Debug;

class BarcodeScan
{
	// optimization attributes
	public static int DEFAULT_SCAN_LINES = 10;			// analyze that many lines instead of only one
	public static int MAXIMUM_SCAN_LENGTH = 800;		// maximum length of scan line
	
	/**
	 * Rows to try, in thousandths of the image height; for a height of 200, 500 gives row 100.
	 */
	public static long[] SEARCH_POSITIONS = new long[] 
					{
						500,    // search middle of screen
						100,
						300,
						     };

	public static Barcode scanImage(IDecodableImage img, int lines, long threshold, boolean limitBarLength, boolean limitWidthVariance, int logicalSymbolLength)
	{		
		Barcode bc = null;
		for (int p=0; p < SEARCH_POSITIONS.length; p++)
		{
			// The lines argument is not used here; DEFAULT_SCAN_LINES is always passed instead.
			int[] row = getScanLine(img, (int)(img.getHeight()*SEARCH_POSITIONS[p]/1000), DEFAULT_SCAN_LINES);
			bc = Barcode.getBarcode(row, threshold, limitBarLength,limitWidthVariance,logicalSymbolLength);
			if (bc!=null && bc.isValid()) return bc;
		}
		// Never returns null: when no position yields a valid barcode, an InvalidBarcode stands
		// in.
		return new InvalidBarcode();
	}

	public static Barcode scanImage(IDecodableImage img, long threshold, boolean limitBarLength, boolean limitWidthVariance, int logicalSymbolLength)
	{
		return scanImage( img, DEFAULT_SCAN_LINES, threshold, limitBarLength, limitWidthVariance, logicalSymbolLength);
	}

	// The search positions are scanned in turn until one gives a valid barcode; the decoding time
	// is logged.
	public static Barcode scanImage(IDecodableImage img, boolean limitBarLength, boolean limitWidthVariance, int logicalSymbolLength)
	{

		long startT = System.currentTimeMillis();
		Barcode bc = null;

		if (SEARCH_POSITIONS.length > 0)
		{
			for (int p=0; p < SEARCH_POSITIONS.length; p++)
			{
				int[] row = getScanLine(img, (int)(img.getHeight()*SEARCH_POSITIONS[p]/1000), DEFAULT_SCAN_LINES);
				bc = Barcode.getBarcode(row, limitBarLength,limitWidthVariance,logicalSymbolLength);
				if (bc!=null && bc.isValid()) break;
			}
			long endT = System.currentTimeMillis();
			Debug.out("Time for decode Barcode: " + (endT-startT) + "ms");
		}
		else bc = new InvalidBarcode();
		return bc;
	}

	public static Barcode scanImage(IDecodableImage img, int logicalSymbolLength)
	{		
		return scanImage(img,false,false, logicalSymbolLength);
	}

	public static Barcode scanImage(IDecodableImage img)
	{
		return scanImage(img,-1);
	}

	// Reads lines of image data from memory at yPos and averages the pixels
	// to reduce image noise. Also compresses the data into a maximum length.
	public static int[] getScanLine(IDecodableImage img, int yPos, int lines)
	{
		final int w = img.getWidth();
		final int h = img.getHeight();
		// The buffer covers the whole image although only a band of lines is read; the remainder
		// stays 0.
		final int pixels = w*h;
		int[] img_part = new int[pixels];
		// Centres the band on yPos, clamping at the top edge; yPos 3 with 10 lines starts at 0.
		if (yPos-lines/2 < 0) yPos = 0; else yPos-=(lines/2);
		// Keeps the band inside the image so getRGB does not read past the bottom row.
		if (lines>h-yPos)lines=h-yPos;
		img.getRGB(img_part,0,w,0,yPos,w,lines);

		// creates grayscale
		for (int n=0; n<pixels; n++)
		{
			int i=0;
			i+=(img_part[n] & 0xff);
			i+=(img_part[n] & 0xff00)/256;
			// Sums the three 8-bit channels without dividing, so each value lies in 0 to 765.
			i+=(img_part[n] & 0xff0000)/(256*256);
			img_part[n]=i;
		}

		int[] imgData = new int[w];
		int imgRow;

		// combine lines
		int lineOffset = 0;
		for (int n=0; n<lines; n++)
		{
			for (imgRow=0; imgRow<w; imgRow++)
			{
				imgData[imgRow]+=img_part[lineOffset + imgRow];
			}
			lineOffset+=w;
		}

		// data reduction for large lines
		int k = imgData.length;
		// Halves by averaging neighbour pairs until at most 800 entries; width 1700 gives 850,
		// then 425.
		while (k>MAXIMUM_SCAN_LENGTH)
		{
			k/=2;
			for (int m=0; m<k; m++)
			{
				imgData[m]=(imgData[m*2]+imgData[m*2+1])/2;
			}
		}

		// create shorter array
		int[] r = new int[k];
		System.arraycopy(imgData,0,r,0,k);
		return r;
	}

}
