/*
 * Adapts ZXing's QRCodeReader to YUVReader by forwarding both decode calls to the inherited
 * overloads.
 */
package com.zaltarix.ixmat.android.reader;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MonochromeBitmapSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaltarix.ixmat.android.YUVMonochromeBitmapSource;

import java.util.Hashtable;

/**
 * This implementation can detect and decode QR Codes in an image.
 *
 */
public class YUVQRCodeReader extends QRCodeReader implements YUVReader {

	@Override
	public Result decode(YUVMonochromeBitmapSource image) throws ReaderException {
		// The cast selects the inherited MonochromeBitmapSource overload; without it this call
		// would resolve to this method itself.
		return decode((MonochromeBitmapSource) image);
	}
	
	@Override
	public Result decode(YUVMonochromeBitmapSource image,
			Hashtable<DecodeHintType, ?> hints) throws ReaderException {
		return decode((MonochromeBitmapSource) image, hints);
	}
}
