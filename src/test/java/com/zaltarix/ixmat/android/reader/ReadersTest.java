/*
 * Decodes synthetic symbols drawn into a 320 by 240 grey frame through the YUV readers. The tests
 * cover every format through MultiFormatReader, reading inside a crop, and the POSSIBLE_FORMATS,
 * TRY_ROTATE and OUTPUT_FORMAT hints. Frames go through source, which wraps them with a crop of
 * the whole frame, and assertNotRead expects the reader to throw ReaderException.
 */
package com.zaltarix.ixmat.android.reader;

import static com.zaltarix.Symbols.dataMatrix;
import static com.zaltarix.Symbols.ean13;
import static com.zaltarix.Symbols.frame;
import static com.zaltarix.Symbols.grey;
import static com.zaltarix.Symbols.qrCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.zaltarix.ixmat.android.YUVMonochromeBitmapSource;
import com.zaltarix.ixmat.core.IBitPattern;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadersTest {
	private static final int W = 320, H = 240;

	private static YUVMonochromeBitmapSource source(short[] grey) {
		// The crop rectangle covers the whole frame, so the reader is given every pixel.
		return new YUVMonochromeBitmapSource(frame(grey, W, H), W, H, new Rect(0, 0, W, H));
	}

	private static YUVMonochromeBitmapSource dataMatrixFrame() throws Exception {
		// Data Matrix text at 6 pixels per module; several tests reuse this frame.
		return source(grey(dataMatrix("Hello"), 6, W, H));
	}

	private static Hashtable<DecodeHintType, Object> hint(DecodeHintType type, Object value) {
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(type, value);
		return hints;
	}

	private static void assertNotRead(YUVReader reader, YUVMonochromeBitmapSource image,
			Hashtable<DecodeHintType, Object> hints) {
		try {
			reader.decode(image, hints);
			// fail throws an AssertionError, not a ReaderException, so a successful read escapes
			// the catch and fails the test.
			fail("read a symbol");
		} catch (ReaderException expected) {
		}
	}

	@Test
	public void readsEachKindOfSymbol() throws Exception {
		MultiFormatReader reader = new MultiFormatReader();
		Result result = reader.decode(source(grey(ean13("4006381333931"), 2, W, H)));
		assertEquals("4006381333931", result.getText());
		assertEquals(BarcodeFormat.EAN_13, result.getBarcodeFormat());

		result = reader.decode(source(grey(qrCode("Hello QR"), 4, W, H)));
		assertEquals("Hello QR", result.getText());
		assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());

		result = reader.decode(dataMatrixFrame());
		assertEquals("Hello", result.getText());
		assertEquals(BarcodeFormat.DATAMATRIX, result.getBarcodeFormat());
		// upper left corner of the symbol: (124, 84)
		ResultPoint upperLeft = result.getResultPoints()[0];
		// The symbol spans 72 pixels (124 to 196) and the expected corner is where that span is
		// centred: (320 - 72) / 2 = 124 and (240 - 72) / 2 = 84. Each coordinate may be off by 2
		// pixels either way.
		assertEquals(124, upperLeft.getX(), 2);
		assertEquals(84, upperLeft.getY(), 2);
	}

	@Test
	public void readsInsideTheCrop() throws Exception {
		short[] grey = grey(dataMatrix("Hello"), 6, W, H);
		// the crop holds the symbol (124..196, 84..156) and a margin
		YUVMonochromeBitmapSource image = new YUVMonochromeBitmapSource(frame(grey, W, H), W, H,
				new Rect(100, 60, 220, 180));
		assertEquals("Hello", new DataMatrixReader().decode(image).getText());
	}

	@Test
	public void possibleFormatsLimitTheReaders() throws Exception {
		Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
		formats.add(BarcodeFormat.EAN_13);
		// A clearly drawn QR code must be missed, because EAN-13 is the only format allowed.
		assertNotRead(new MultiFormatReader(), source(grey(qrCode("Hello QR"), 4, W, H)),
				hint(DecodeHintType.POSSIBLE_FORMATS, formats));
	}

	@Test
	public void turnedDataMatrixIsReadWithTryRotate() throws Exception {
		IBitPattern symbol = dataMatrix("Hello");
		final IBitPattern turned = new IBitPattern() {
			public boolean getBit(int x, int y) {
				// Pixel (x, y) of the turned pattern takes the bit at (y, height - 1 - x), which
				// is a quarter turn, so width and height swap.
				return symbol.getBit(y, symbol.getHeight() - 1 - x);
			}

			public int getWidth() {
				return symbol.getHeight();
			}

			public int getHeight() {
				return symbol.getWidth();
			}
		};
		YUVMonochromeBitmapSource image = source(grey(turned, 6, W, H));
		// Without TRY_ROTATE the turned symbol is not found; with it the same frame reads.
		assertNotRead(new DataMatrixReader(), image, null);
		Result result = new DataMatrixReader().decode(image, hint(DecodeHintType.TRY_ROTATE, ""));
		assertEquals("Hello", result.getText());
	}

	@Test
	public void hexOutputFormat() throws Exception {
		Result result = new MultiFormatReader().decode(dataMatrixFrame(),
				hint(DecodeHintType.OUTPUT_FORMAT, "OUTPUT_FORMAT_HEX"));
		// Upper-casing makes the check independent of the case of the hex digits; the expected
		// text is five bytes as space-separated pairs.
		assertEquals("48 65 6C 6C 6F", result.getText().toUpperCase());
	}

	@Test
	public void blankFrameIsNotRead() {
		short[] grey = new short[W * H];
		// An even grey of 200 has no edges, so no reader may report a symbol.
		java.util.Arrays.fill(grey, (short) 200);
		assertNotRead(new MultiFormatReader(), source(grey), null);
	}
}
