/*
 * Finds and decodes a DataMatrix symbol in camera frames or Android bitmaps by handing grey pixels
 * to DataMatrix.getDataMatrix. decode(image, hints) stores the hex-output and rotate choices in
 * fields. decode(image) then wraps the cropped luminances in a GrayScaleImage, scans them across
 * thresholds and, if asked, rotations, and maps the symbol's corners to ResultPoints. Each static
 * scanImage overload that loops over THRESHOLDS stops at the first valid symbol. Because tryRotate
 * and hexDecoding stay on the instance, a plain decode(image) reuses whatever the last hinted call
 * set.
 */
package com.zaltarix.ixmat.android.reader;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.zaltarix.datamatrix.DataMatrix;
import com.zaltarix.geometry.PrecisionPoint;
import com.zaltarix.ixmat.android.YUVMonochromeBitmapSource;

import java.util.Hashtable;

public class DataMatrixReader implements YUVReader {

	private boolean tryRotate = false;
	private int rotation = GrayScaleImage.ROT_NONE;

	/**
	 * Images wider or taller than this get only the default threshold, while smaller ones try all
	 * three: 120x120 tries 500, 666 then 333, but 320x240 tries only 500.
	 */
	private static final int SMALL_SYMBOL_SIZE = 150;

	/**
	 * resizeBitmap keeps shrinking a bitmap until at least one side no longer exceeds these
	 * limits.
	 */
	private static final int MAXWIDTH = 240;
	private static final int MAXHEIGHT = 240;

	/*
	 * Try to find symbols using different thresholds. The search will stop, as
	 * soon as a symbol has been found.
	 */
	private static long DEFAULT_THRESHOLD = 500;
	/**
	 * The default must stay first, since the large-image path uses only THRESHOLDS[0].
	 */
	private static long[] THRESHOLDS = { DEFAULT_THRESHOLD, 666, 333};

	private boolean hexDecoding = false;

	public Result decode(YUVMonochromeBitmapSource image)
			throws ReaderException {

		if (image == null) {
			throw ReaderException.getInstance();
		}

		/*
		 * we use a GrayScaleImage rather than directly working on the pixel
		 * array so that the image can be rotated
		 */
		GrayScaleImage gsi = new GrayScaleImage(image.getLuminances(), image
				.getCrop().width(), image.getCrop().height());

		DataMatrix dm = null;
		try {
			dm = scanImage(gsi, tryRotate);
		} catch (Exception e) {
			// Any exception raised while scanning is reported as the same ReaderException as
			// "nothing found".
			throw ReaderException.getInstance();
		}

		// A non-null but invalid symbol is treated like no symbol at all.
		if (dm == null || !dm.isValid()) {
			throw ReaderException.getInstance();
		}
		String value = "none";
		if (hexDecoding) {
			value = dm.toHexString();
		} else {
			value = dm.toString();
		}

		com.google.zxing.Result result = new Result(value, null,
				getResultPoints(dm, gsi), BarcodeFormat.DATAMATRIX);

		// Attach the raw byte segments.
		Object segments = dm.getByteSegments();
		// The metadata entry is added only when the decoder produced byte segments, so consumers
		// must handle its absence.
		if (segments != null)
		{
			result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, segments);
		}
		
		return result;
	}


	public Result decode(YUVMonochromeBitmapSource image,
			Hashtable<DecodeHintType, ?> hints) throws ReaderException {
		String outputFormat = hints == null ? null : (String)hints.get(DecodeHintType.OUTPUT_FORMAT);
		
		// Only the exact value "OUTPUT_FORMAT_HEX" selects hex text; any other value or a missing
		// hint gives dm.toString().
		hexDecoding = (outputFormat!=null && outputFormat.equals("OUTPUT_FORMAT_HEX"));
		// Only the presence of TRY_ROTATE counts; its value is ignored.
		tryRotate = hints != null && hints.containsKey(DecodeHintType.TRY_ROTATE);
		
		return decode(image);
	}
	
	public static DataMatrix scanImage(YUVMonochromeBitmapSource gsi,
			long threshold, boolean inverse, boolean reverse) {
		int imageWidth = gsi.getCrop().width();
		int imageHeight = gsi.getCrop().height();
		return DataMatrix.getDataMatrix(gsi.getLuminances(), imageWidth, imageHeight,
				threshold, inverse, reverse);

	}

	public static DataMatrix scanImage(YUVMonochromeBitmapSource gsi, boolean inverse, boolean reverse) {
		DataMatrix dataMatrix = null;

		int LOOP = THRESHOLDS.length;
		// This size check uses getWidth and getHeight, while the scan itself uses the crop size.
		if (gsi.getWidth() > SMALL_SYMBOL_SIZE
				|| gsi.getHeight() > SMALL_SYMBOL_SIZE) { // bigger symbols
															// don't need
															// different
															// thresholds
			LOOP = 1;
		}
		// If no threshold yields a valid symbol, the last attempt is returned as it is, possibly
		// null or invalid.
		for (int i = 0; i < LOOP && (dataMatrix == null || !dataMatrix.isValid()); i++) {
			dataMatrix = scanImage(gsi, THRESHOLDS[i], inverse, reverse);
		}

		return dataMatrix;
	}

	public static DataMatrix scanImage(GrayScaleImage gsi, boolean rotate) {
		DataMatrix dm = null;

		int LOOP = THRESHOLDS.length;
		if (gsi.getWidth() > SMALL_SYMBOL_SIZE
				|| gsi.getHeight() > SMALL_SYMBOL_SIZE) { // bigger symbols
															// don't need
															// different
															// thresholds
			LOOP = 1;
		}
		
		// ROT_270 is 3, so rotate allows four passes (directions 0 to 3), each after the first
		// turning the image once more.
		final int tries = rotate ? GrayScaleImage.ROT_270 : GrayScaleImage.ROT_NONE;
		for (int direction = 0; direction <= tries && (dm == null || !dm.isValid()) ; direction++) {
			if (direction > 0) {
				// The turn mutates gsi itself, so when a symbol is found, gsi's rotation and size
				// describe the orientation it was found in, which getResultPoints relies on.
				gsi.rotateNext();
			}
			for (int i = 0; i < LOOP && (dm == null || !dm.isValid()); i++) {

				dm = DataMatrix.getDataMatrix(gsi.getPixels(), gsi
						.getWidth(), gsi.getHeight(), THRESHOLDS[i], false,
						false);

			}
		}
		return dm;
	}

	public static DataMatrix scanImage(YUVMonochromeBitmapSource gsi)
	{
		return scanImage(gsi, false, false);
	}

	public static DataMatrix scanImage(Bitmap bmap, long threshold,
			boolean inverse, boolean reverse) {

		DataMatrix dataMatrix = null;

		Bitmap bitmap = resizeBitmap(bmap);
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		int total = height * width;
		int[] pixels = new int[total];
		int red;
		int grn;
		int blu;

		// convert image to pixel-array
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Each ARGB pixel becomes the mean of its colour channels, with alpha ignored: 0xFF336699
		// gives (153 + 102 + 51) / 3 = 102.
		for (int i = 0; i < total; i++) {
			blu = pixels[i] & 0xff;
			grn = (pixels[i] & 0xff00) / 256;
			red = (pixels[i] & 0xff0000) / 65536;
			pixels[i] = (blu + grn + red) / 3;
		}
		
		// The averages stay within 0 to 255, so narrowing to short loses nothing.
		short[] grayPixels = new short[total];
		
		for (int i = 0; i < total; i++) {
			grayPixels[i] = (short) pixels[i];
		}
		
		dataMatrix = DataMatrix.getDataMatrix(grayPixels, width, height, threshold,
				inverse, reverse);
		return dataMatrix;
	}

	public static DataMatrix scanImage(Bitmap bitmap, boolean inverse, boolean reverse) {

		DataMatrix dataMatrix = null;
		int LOOP = THRESHOLDS.length;
		// The size check uses the bitmap before resizeBitmap shrinks it, so a 640x480 photo gets a
		// single threshold.
		if (bitmap.getWidth() > SMALL_SYMBOL_SIZE
				|| bitmap.getHeight() > SMALL_SYMBOL_SIZE) { // bigger symbols
																// don't need
																// different
																// thresholds
			LOOP = 1;
		}
		for (int i = 0; i < LOOP && (dataMatrix == null || !dataMatrix.isValid()); i++) {
			dataMatrix = scanImage(bitmap, THRESHOLDS[i], inverse, reverse);
		}
		return dataMatrix;
	}

	/**
	 * Searches the image for a DataMatrix code
	 * 
	 * @param bmap
	 * @return the DataMatrix found, or null
	 */
	public static DataMatrix scanImage(Bitmap bmap) {
		return scanImage(bmap, false, false);
	}

	public static Bitmap resizeBitmap(Bitmap bmap) {
		int originalWidth = bmap.getWidth();
		int originalHeight = bmap.getHeight();

		int width = originalWidth;
		int height = originalHeight;

		int divisor = 1;
		// The divisor grows only while both sides exceed the limits. 640x480 stops at divisor 2,
		// giving 320x240, since 240 is not above MAXHEIGHT. 1000x200 is returned unchanged.
		while (width > MAXWIDTH && height > MAXHEIGHT) {
			divisor++;
			width = originalWidth / divisor;
			height = originalHeight / divisor;
		}
		if (divisor != 1) {
			return resizeBitmap(bmap, width, height);
		}
		return bmap;
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Scales the whole source bitmap with filtering; the result's aspect ratio follows the
		// requested size.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}
	
	private static ResultPoint[] getResultPoints(DataMatrix dataMatrix) {
		// A zero-size image with ROT_NONE leaves every corner coordinate unmapped.
		return getResultPoints(dataMatrix, new GrayScaleImage(null, 0, 0));
	}
	private static ResultPoint[] getResultPoints(DataMatrix dataMatrix, GrayScaleImage rotatedImage) {
		PrecisionPoint[] corners = dataMatrix.getCorners();
		// Four slots, filled from the corners in order.
		ResultPoint[] resultPoints = new ResultPoint[4];
		
		int w = rotatedImage.getWidth();
		int h = rotatedImage.getHeight();
		
		for (int i = 0; i < corners.length; i++) {
			// Corner coordinates are divided by DataMatrix.PRECISION and cut down to whole pixels.
			int x = (int) (corners[i].x / DataMatrix.PRECISION);
			int y = (int) (corners[i].y / DataMatrix.PRECISION);

			int tempX = x;
			// w and h are the rotated image's current size. Each case maps the corner by the
			// stored rotation. With ROT_180 in a 100x80 image, (10, 20) becomes (89, 59).
			switch (rotatedImage.getRotation()) {
			case GrayScaleImage.ROT_90:
				x = y;
				y = w - 1 - tempX;
				break;
			case GrayScaleImage.ROT_180:
				x = w - 1 - x;
				y = h - 1 - y;
				break;
			case GrayScaleImage.ROT_270:
				x = h - 1 - y;
				y = tempX;
				break;
			default:
				// do nothing
			}
			
			resultPoints[i] = new ReaderResultPoint(x, y);
		}
		return resultPoints;
	}
}
