package com.zaltarix.datamatrix;

import static com.zaltarix.Symbols.dataMatrix;
import static com.zaltarix.Symbols.grey;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltarix.datamatrix.encoder.Encoder;
import com.zaltarix.geometry.PrecisionPoint;
import com.zaltarix.ixmat.core.IBitPattern;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

public class DataMatrixTest {

	@Test
	public void encodesHelloWithFinderPattern() throws Exception {
		IBitPattern symbol = dataMatrix("Hello");
		assertEquals(12, symbol.getWidth());
		assertEquals(12, symbol.getHeight());
		for (int i = 0; i < 12; i++) {
			assertTrue(symbol.getBit(0, i));
			assertTrue(symbol.getBit(i, 11));
			assertEquals(i % 2 == 0, symbol.getBit(i, 0));
			assertEquals(i % 2 == 1, symbol.getBit(11, i));
		}
	}

	@Test(expected = UnsupportedEncodingException.class)
	public void textTooLongForRequestedSizeIsRefused() throws Exception {
		new Encoder("Hello World", SymbolAttributes.S10x10);
	}

	@Test
	public void readsEncodedSymbolWithCorners() throws Exception {
		short[] pixels = grey(dataMatrix("Hello"), 6, 120, 120);
		DataMatrix dm = DataMatrix.getDataMatrix(pixels, 120, 120, 500, false, false);
		assertTrue(dm.isValid());
		assertEquals("Hello", dm.toString());
		assertEquals("48 65 6C 6C 6F", dm.toHexString().toUpperCase());
		// the symbol spans pixels 24 to 96 in both directions
		PrecisionPoint[] corners = dm.getCorners();
		long[][] expected = { { 24, 24 }, { 96, 24 }, { 96, 96 }, { 24, 96 } };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i][0] * 1000, corners[i].x, 1500);
			assertEquals(expected[i][1] * 1000, corners[i].y, 1500);
		}
	}

	@Test
	public void readsLargerSymbolsAndDigitPairs() throws Exception {
		String text = "0123456789 Data Matrix with more modules";
		IBitPattern symbol = dataMatrix(text);
		int size = symbol.getWidth() * 4 + 40;
		DataMatrix dm = DataMatrix.getDataMatrix(grey(symbol, 4, size, size), size, size, 500, false, false);
		assertEquals(text, dm.toString());
	}

	@Test
	public void readsModulesWiderThanTenPixels() throws Exception {
		short[] pixels = grey(dataMatrix("Hello"), 16, 264, 264);
		assertEquals("Hello", DataMatrix.getDataMatrix(pixels, 264, 264, 500).toString());
	}

	@Test
	public void upsideDownSymbolIsReadOnlyWithReverse() throws Exception {
		short[] pixels = grey(dataMatrix("Hello"), 6, 120, 120);
		short[] turned = new short[pixels.length];
		for (int i = 0; i < pixels.length; i++)
			turned[i] = pixels[pixels.length - 1 - i];
		assertFalse(DataMatrix.getDataMatrix(turned.clone(), 120, 120, 500, false, false).isValid());
		assertEquals("Hello", DataMatrix.getDataMatrix(turned, 120, 120, 500, false, true).toString());
	}

	@Test
	public void invertedSymbolIsReadWithInvert() throws Exception {
		short[] pixels = grey(dataMatrix("Hello"), 6, 120, 120);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (short) (255 - pixels[i]);
		assertEquals("Hello", DataMatrix.getDataMatrix(pixels, 120, 120, 500, true, false).toString());
	}

	@Test
	public void correctsDamagedModules() throws Exception {
		IBitPattern symbol = dataMatrix("Hello");
		short[] pixels = grey(symbol, 6, 120, 120);
		// flip one data module (4, 4)
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 6; x++)
				pixels[(24 + 4 * 6 + y) * 120 + 24 + 4 * 6 + x] = (short) (symbol.getBit(4, 4) ? 220 : 30);
		assertEquals("Hello", DataMatrix.getDataMatrix(pixels, 120, 120, 500, false, false).toString());
	}

	@Test
	public void blankImageIsInvalid() {
		short[] pixels = new short[100 * 100];
		java.util.Arrays.fill(pixels, (short) 200);
		DataMatrix dm = DataMatrix.getDataMatrix(pixels, 100, 100, 500, false, false);
		assertFalse(dm.isValid());
	}

	@Test
	public void base256DataGivesByteSegments() throws Exception {
		byte[] data = { 1, (byte) 0xC3, (byte) 0xA4, 0x7F };
		// latch to Base256 (231), then the length and the bytes, each randomized by position
		Vector<Integer> codewords = new Vector<Integer>();
		codewords.add(231);
		codewords.add(randomize255(data.length, 2));
		for (int i = 0; i < data.length; i++)
			codewords.add(randomize255(data[i] & 0xff, 3 + i));
		Encoder encoder = new Encoder("");
		Field f = Encoder.class.getDeclaredField("encodedBytes");
		f.setAccessible(true);
		f.set(encoder, codewords);
		f = Encoder.class.getDeclaredField("symbolAttributes");
		f.setAccessible(true);
		f.set(encoder, null);
		for (String step : new String[] { "findSymbolSize", "addPadCharacters", "addCheckCharacters", "mapModules" }) {
			Method m = Encoder.class.getDeclaredMethod(step);
			m.setAccessible(true);
			m.invoke(encoder);
		}
		DataMatrix dm = DataMatrix.getDataMatrix(grey(encoder.getSymbol(), 6, 120, 120), 120, 120, 500, false, false);
		assertTrue(dm.isValid());
		assertEquals(1, dm.getByteSegments().size());
		assertArrayEquals(data, (byte[]) dm.getByteSegments().get(0));
	}

	@Test
	public void macro05AddsHeaderAndTrailer() throws Exception {
		// 05 macro, then "AB" in ASCII (value + 1)
		Encodation encodation = new Encodation(new int[] { 236, 66, 67 });
		encodation.decode();
		assertEquals("[)>\u001E05\u001DAB\u001E\u0004", encodation.getDecodedString());
	}

	@Test
	public void base256LengthZeroRunsToTheEnd() throws Exception {
		// latch to Base256, length 0, then three bytes up to the end of the symbol
		Encodation encodation = new Encodation(new int[] { 231, randomize255(0, 2), randomize255(72, 3),
				randomize255(105, 4), randomize255(0xC3, 5) });
		encodation.decode();
		assertArrayEquals(new byte[] { 72, 105, (byte) 0xC3 }, (byte[]) encodation.getByteSegments().get(0));
	}

	private static int randomize255(int value, int position) {
		int r = value + (149 * position) % 255 + 1;
		return r <= 255 ? r : r - 256;
	}
}
