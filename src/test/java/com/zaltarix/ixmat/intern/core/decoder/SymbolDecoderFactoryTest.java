/*
 * Runs the decoders built by SymbolDecoderFactory on synthetic grey images and checks the decoding
 * result. A found symbol must give a valid result with no exception and the expected text. A
 * symbol whose type was not requested must give an invalid result with an exception and a fixed
 * message. assertDecoded always requests all three types in ALL.
 */
package com.zaltarix.ixmat.intern.core.decoder;

import static com.zaltarix.Symbols.dataMatrix;
import static com.zaltarix.Symbols.ean13;
import static com.zaltarix.Symbols.grey;
import static com.zaltarix.Symbols.image;
import static com.zaltarix.Symbols.qrCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltarix.ixmat.core.IDecodableImage;
import com.zaltarix.ixmat.core.IDecodingResult;
import com.zaltarix.ixmat.core.ISymbolDecoder;
import com.zaltarix.ixmat.core.SymbolType;

import org.junit.Test;

public class SymbolDecoderFactoryTest {
	private static final int[] ALL = { SymbolType.DATAMATRIX, SymbolType.QRCODE, SymbolType.BARCODE };

	private static void assertDecoded(String text, IDecodableImage img) {
		IDecodingResult result = SymbolDecoderFactory.createSymbolDecoder(ALL).decodeSymbol(img);
		assertTrue(result.isValid());
		assertNull(result.getException());
		assertEquals(text, result.getResultMessage());
	}

	@Test
	public void decodesEachType() throws Exception {
		assertDecoded("Hello", image(grey(dataMatrix("Hello"), 6, 200, 200), 200, 200));
		assertDecoded("Hello QR", image(grey(qrCode("Hello QR"), 4, 200, 200), 200, 200));
		// The barcode uses a wider 320 by 100 image at 2 pixels per module.
		assertDecoded("4006381333931", image(grey(ean13("4006381333931"), 2, 320, 100), 320, 100));
	}

	@Test
	public void barcodeAwayFromTheMiddleIsFound() throws Exception {
		short[] grey = grey(ean13("4006381333931"), 2, 320, 100);
		// only rows 0 to 39 keep the bars
		java.util.Arrays.fill(grey, 40 * 320, grey.length, (short) 220);
		assertDecoded("4006381333931", image(grey, 320, 100));
	}

	@Test
	public void largeImageIsScaledDownForDataMatrix() throws Exception {
		// Modules of 12 pixels in a 480 by 480 image; the test checks only that this larger image
		// is still read.
		assertDecoded("Hello", image(grey(dataMatrix("Hello"), 12, 480, 480), 480, 480));
	}

	@Test
	public void symbolOfAnUncheckedTypeIsNotRecognized() throws Exception {
		// Data Matrix is left out of the requested types, so a Data Matrix image must fail.
		ISymbolDecoder decoder = SymbolDecoderFactory.createSymbolDecoder(
				new int[] { SymbolType.QRCODE, SymbolType.BARCODE });
		IDecodingResult result = decoder.decodeSymbol(image(grey(dataMatrix("Hello"), 6, 200, 200), 200, 200));
		assertFalse(result.isValid());
		assertNotNull(result.getException());
		assertEquals("Symbol could not be recognized.", result.getResultMessage());
	}
}
