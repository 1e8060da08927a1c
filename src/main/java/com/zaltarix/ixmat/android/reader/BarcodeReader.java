package com.zaltarix.ixmat.android.reader;

import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.zaltarix.barme.Barcode;
import com.zaltarix.barme.BarcodeCODE128;
import com.zaltarix.barme.BarcodeCODE39;
import com.zaltarix.barme.BarcodeEAN13;
import com.zaltarix.barme.BarcodeEAN8;
import com.zaltarix.barme.BarcodeUPC;
import com.zaltarix.barme.InvalidBarcodeException;
import com.zaltarix.ixmat.android.YUVMonochromeBitmapSource;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class can be used to decode 1D scanner data. It uses several different
 * algorithms to achieve this, all of which are in the com.zaltarix.barme package.
 * 
 */
public class BarcodeReader implements YUVReader {

	private Hashtable<DecodeHintType, ?> hints;

	private static final int THRESH_SEARCH_STEPS = 3;

	private static final int MAX_FILTER_ORDER = 4;

	/**
	 * Public and non-final, so any caller can change these limits for every BarcodeReader in the
	 * process.
	 */
	public static int DEFAULT_SCAN_LINES = 10;

	public static int MAXIMUM_SCAN_LENGTH = 800;

	public BarcodeReader(Hashtable<DecodeHintType, ?> hints) {
		this.hints = hints;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zaltarix.ixmat.android.reader.YUVReader#decode(com.zaltarix.ixmat.android.YUVMonochromeBitmapSource)
	 */
	public Result decode(YUVMonochromeBitmapSource image)
			throws ReaderException {

		// Bit mask of the 1D symbologies to try. 0 means none was requested and is turned into
		// BT_AUTO below, which sets every bit.
		int type = 0;
		
		Vector<BarcodeFormat> f = hints == null ? null : (Vector<BarcodeFormat>) hints
				.get(DecodeHintType.POSSIBLE_FORMATS);

		if(f!=null) {
			
			
			if(f.contains(BarcodeFormat.UPC_A)) type|=Barcode.BT_UPC_A;
			if(f.contains(BarcodeFormat.EAN_13)) type|=Barcode.BT_EAN_13;
			if(f.contains(BarcodeFormat.EAN_8)) type|=Barcode.BT_EAN_8;
			// CODE_128 sets both CODE128 bits, so both of them must stay tied to that one format.
			if(f.contains(BarcodeFormat.CODE_128)) type|=Barcode.BT_CODE_128|Barcode.BT_CODE_128_CONDENSED_DIGITS;
			if(f.contains(BarcodeFormat.CODE_39)) type|=Barcode.BT_CODE39;
			// TODO: Add other formats
			
		}
		// BT_AUTO has all bits set, so both "no hints" and "hints listing no supported 1D format"
		// scan for every format.
		if(type==0) type = Barcode.BT_AUTO; // If we have no hints, scan for everything.

		// Sums DEFAULT_SCAN_LINES lines around the vertical centre of the image. Only a band
		// is read, so a barcode away from the middle of the frame is not found.
		int[] pixels = getScanLine(image, image.getHeight()/2, DEFAULT_SCAN_LINES); // TODO: Try
																// different
																// lines to
																// check for
																// barcode

		Barcode barcode = null;
		
		// Only the presence of the TRY_ROTATE key matters; its value is ignored.
		boolean rotate = hints != null && hints.containsKey(DecodeHintType.TRY_ROTATE); 
		try {
			// TODO: Make these parameters (searchSteps, startThreshold and endThreshold) configurable
			barcode = Barcode.getBarcode(pixels, 500l, THRESH_SEARCH_STEPS, false, rotate, type, MAX_FILTER_ORDER);
			
		} catch (Exception e) {
			// Every failure from the library becomes the same ReaderException, so callers such as
			// MultiFormatReader can move on to the next reader.
			Log.e("ixMAT", e.toString());
			throw ReaderException.getInstance();
		}
		
		if (barcode == null || !barcode.isValid()) {
			throw ReaderException.getInstance();
		}
		
		BarcodeFormat bf = null;
		
		// The checks are not else-if chained, so if a subclass matches more than one check, the
		// last matching check decides the format.
		if(barcode instanceof BarcodeUPC) 
			bf = BarcodeFormat.UPC_A;
		
		if(barcode instanceof BarcodeEAN13) 
			bf = BarcodeFormat.EAN_13;
		
		if(barcode instanceof BarcodeEAN8) 
			bf = BarcodeFormat.EAN_8;
		
		if(barcode instanceof BarcodeCODE128) 
			bf = BarcodeFormat.CODE_128;
		
		if(barcode instanceof BarcodeCODE39) 
			bf = BarcodeFormat.CODE_39;
		
		// A valid barcode of a type not listed above is rejected instead of being returned without
		// a format.
		if(bf==null) throw ReaderException.getInstance();
		
		String text;
		try {
			text = barcode.getText();
		} catch (InvalidBarcodeException e1) {
			throw ReaderException.getInstance();
		}

		// These end points are fixed at 1/15 and 14/15 of the width on the centre row, not where
		// the bars were found. For example, a width of 300 gives x = 20 and x = 280.
		int leftX = image.getWidth() / 15;
		int rightX = image.getWidth() * 14 / 15;
		int centerY = image.getHeight() / 2;
		ResultPoint[] rp = {
				new ReaderResultPoint(leftX, centerY), new ReaderResultPoint(rightX, centerY) };

		return new Result(text, null, rp, bf);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zaltarix.ixmat.android.reader.YUVReader#decode(com.zaltarix.ixmat.android.YUVMonochromeBitmapSource,
	 *      java.util.Hashtable)
	 */
	public Result decode(YUVMonochromeBitmapSource image,
			Hashtable<DecodeHintType, ?> hints) throws ReaderException {
		
		// Overwrites the stored hints, so they also apply to later calls of decode(image).
		this.hints = hints;
		return decode(image);
		
	}

	/**
	 * Called from decode functions to retrieve a scan line for processing.
	 * 
	 * Scanning multiple lines sums the luminance values recorded on each
	 * individual line.
	 * 
	 * @param c
	 *            The line at the centre of the scanned band
	 * @param n
	 *            The number of lines to scan, centred on c
	 * @return int[] An array of summed luminance values along the scanned band
	 */
	public static int[] getScanLine(YUVMonochromeBitmapSource image, int c, int n) {
		
		int width = image.getWidth();
		int height = image.getHeight();

		// Find out the first line that we will scan
		int sL = c - ((n - (n % 2)) / 2);

		// Make sure we neither go below 0, nor past the bottom of the image
		if (sL < 0)
			sL = 0;
		// The band is cut off at the bottom of the image. With an odd n the band starts (n-1)/2
		// lines above c; for example, c=5 and n=3 start at line 4.
		if (n > height - sL)
			n = height - sL; // Actual number of scan lines

		// Create temporary arrays for storing the scan lines
		
		// xl == x line

		int[] xl = new int[width];
		int[] pl = new int[width];

		// Scan each line, and add all values into xl
		for (int i = 0; i < n; i++) {
			// Each row is summed into int values. Ten rows of 8-bit luminance stay far below int
			// overflow.
			image.getLuminanceRow(sL + i, pl);
			
			// Accumulate the luminance values
			for (int j = 0; j < width; j++)
				xl[j] += pl[j];
		}

		// Halve the line by averaging neighbouring values until it fits the
		// maximum scan length
		while(xl.length>MAXIMUM_SCAN_LENGTH)
		{
			// Each pass keeps half the length and averages pairs of values. An odd last element is
			// dropped. For example, a width of 1700 goes to 850 and then to 425.
			int l=xl.length/2;

			for (int i=0; i<l; i++)
				xl[i] = (xl[i*2] + xl[i*2+1]) / 2;
			
			{
				int[] xl_ = new int[l];
				System.arraycopy(xl, 0, xl_, 0, l);
				
				xl = xl_;
			}
		}

		return xl;
	}
}
