package com.zaltarix.ixmat.android.reader;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.zaltarix.ixmat.android.YUVMonochromeBitmapSource;

import java.util.Hashtable;

/**
 * Implementations of this interface can decode an image of a barcode in some format into
 * the String it encodes. For example, {@link YUVQRCodeReader} can
 * decode a QR code.
 */
public interface YUVReader {

	/**
	 * Locates and decodes a barcode in some format within an image.
	 *
	 * @param image image of barcode to decode
	 * @return the decoded result
	 * @throws ReaderException if an error occurs, including no barcode being found
	 */
	Result decode(YUVMonochromeBitmapSource image) throws ReaderException;

	/**
	 * Locates and decodes a barcode in some format within an image. This method also accepts
	 * hints, each possibly associated to some data, which may help the implementation decode.
	 *
	 * @param image image of barcode to decode
	 * @param hints passed as a {@link Hashtable} from {@link DecodeHintType}
	 * to arbitrary data. The meaning of the data depends upon the hint type.
	 * @return the decoded result
	 * @throws ReaderException  if an error occurs, including no barcode being found
	 */
	Result decode(YUVMonochromeBitmapSource image, Hashtable<DecodeHintType,?> hints)
			throws ReaderException;

}
