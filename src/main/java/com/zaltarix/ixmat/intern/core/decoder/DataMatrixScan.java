/*
 * Finds a DataMatrix in an image. A large image is first shrunk by a whole-number divider, then
 * each pixel's three channels are averaged to a gray value stored in a short buffer.
 * DataMatrix.getDataMatrix searches that buffer with a brightness threshold. The threshold-list
 * overload tries each threshold in turn until a result is valid, and the one-argument overload
 * turns both limits off.
 */
package com.zaltarix.ixmat.intern.core.decoder;

import com.zaltarix.datamatrix.DataMatrix;
import com.zaltarix.ixmat.core.IDecodableImage;

class DataMatrixScan
{
	private final static int MAXWIDTH=240;
	private final static int MAXHEIGHT=240;
	/**
	 * The list holds only DEFAULT_THRESHOLD, so the threshold loop makes a single scan.
	 */
	private static long DEFAULT_THRESHOLD=500, THRESHOLDS[]={DEFAULT_THRESHOLD};

	public static DataMatrix scanImage(IDecodableImage img, long threshold, boolean limitVariance, boolean limitExtensions)
	{
		// reads out all pixels of the (possibly downscaled) image
		img=resizeImage(img);
		final int w=img.getWidth(), h=img.getHeight(), pixels=w*h;
		int[] img_part = new int[pixels];
		img.getRGB(img_part,0,w,0,0,w,h);

		// creates grayscale
		for (int n=0; n<pixels; n++)
		{
			int i=0;
			i+=(img_part[n] & 0xff);
			i+=(img_part[n] & 0xff00)/256;
			i+=(img_part[n] & 0xff0000)/(256*256);
			// Averaging three 8-bit channels keeps each gray value in 0..255, which the short
			// conversion below keeps without loss.
			img_part[n]=i/3;
		}

		// creates short array
		short[] imgData = new short[pixels];
		for (int n=0; n<pixels; n++) imgData[n]=(short)img_part[n];

		// scanning for datamatrix
		return DataMatrix.getDataMatrix(imgData, w, h, threshold, limitVariance, limitExtensions);
	}

	public static DataMatrix scanImage(IDecodableImage img,  boolean limitVariance, boolean limitExtensions)
	{
		DataMatrix dm = null;
		for (int i=0; i<THRESHOLDS.length; i++)
		{
			// A valid result from an earlier threshold is returned at once; otherwise the last
			// scan's result, valid or not, is returned after the loop.
			if (dm==null || !dm.isValid()) dm = scanImage(img,THRESHOLDS[i],limitVariance,limitExtensions); else return dm;
		}
		return dm;
	}

	public static DataMatrix scanImage(IDecodableImage img)
	{
		return scanImage(img,false,false);
	}


	static IDecodableImage resizeImage(IDecodableImage img)
	{
		int divider=1;
		int w=img.getWidth(), h=img.getHeight();
		int newW=w, newH=h;
		// The divider stops growing once either side is 240 or less; for example 640x480 gives
		// divider 2 and 320x240, so one side may stay above the limit.
		while (newW>MAXWIDTH && newH>MAXHEIGHT)
		{
			divider++;
			newW=w/divider;
			newH=h/divider;
		}
		if (divider==1) return img; else return resizeImage(img,newW,newH);
	}

	static IDecodableImage resizeImage(IDecodableImage img, int width, int height) 
	{
		return img.resize(width,height);
	}
}
