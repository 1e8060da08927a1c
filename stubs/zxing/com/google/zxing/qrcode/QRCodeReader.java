/*
 * Stand-in for the old barcode-library API that the readers were written against (no registry
 * serves it): only the members that this project calls.
 */
package com.google.zxing.qrcode;

import boofcv.abst.fiducial.QrCodeDetector;
import boofcv.alg.fiducial.qrcode.QrCode;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.struct.image.GrayU8;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MonochromeBitmapSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads a QR code by handing the grey image to BoofCV's QR code detector.
 */
public class QRCodeReader {

	public Result decode(MonochromeBitmapSource image) throws ReaderException {
		return decode(image, null);
	}

	/**
	 * Hints are ignored here, unlike the library, which honours them.
	 */
	public Result decode(MonochromeBitmapSource image, Hashtable hints) throws ReaderException {
		int width = image.getWidth();
		int height = image.getHeight();
		GrayU8 gray = new GrayU8(width, height);
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			row = image.getLuminanceRow(y, row);
			for (int x = 0; x < width; x++)
				gray.unsafe_set(x, y, row[x]);
		}
		QrCodeDetector<GrayU8> detector = FactoryFiducial.qrcode(null, GrayU8.class);
		detector.process(gray);
		List<QrCode> found = detector.getDetections();
		for (QrCode qr : found) {
			if (qr.message == null)
				continue;
			ResultPoint[] points = new ResultPoint[qr.bounds.size()];
			for (int i = 0; i < points.length; i++)
				points[i] = new ResultPoint((float) qr.bounds.get(i).x, (float) qr.bounds.get(i).y);
			// Raw bytes are null here; the library fills them.
			return new Result(qr.message, null, points, BarcodeFormat.QR_CODE);
		}
		throw ReaderException.getInstance();
	}
}
