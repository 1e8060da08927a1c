package com.zaltarix.barme;

import static com.zaltarix.Symbols.code128;
import static com.zaltarix.Symbols.code39;
import static com.zaltarix.Symbols.ean13;
import static com.zaltarix.Symbols.ean8;
import static com.zaltarix.Symbols.scanLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BarcodeTest {

	private static Barcode read(String modules, boolean reverse) {
		return Barcode.getBarcode(scanLine(modules, 3), false, reverse);
	}

	private static void assertRead(Class<?> type, String text, String modules) throws Exception {
		Barcode barcode = read(modules, false);
		assertTrue(barcode.isValid());
		assertEquals(type, barcode.getClass());
		assertEquals(text, barcode.getText());
	}

	@Test
	public void readsEachSymbology() throws Exception {
		assertRead(BarcodeEAN13.class, "4006381333931", ean13("4006381333931"));
		assertRead(BarcodeEAN8.class, "96385074", ean8("96385074"));
		assertRead(BarcodeCODE39.class, "CODE-39", code39("CODE-39"));
		// set B: "Hi"
		assertRead(BarcodeCODE128.class, "Hi", code128(104, 40, 73));
	}

	@Test
	public void readsUpcAWithoutTheLeadingZero() throws Exception {
		assertRead(BarcodeEAN13.class, "036000291452", ean13("0036000291452"));
	}

	@Test
	public void code128SetCKeeps98AsDigits() throws Exception {
		assertRead(BarcodeCODE128.class, "69984619", code128(105, 69, 98, 46, 19));
	}

	@Test
	public void code128ShiftReadsOneCharacterFromTheOtherSet() throws Exception {
		// set B "a", SHIFT, set A value 65 (control character 1), then "b" in set B again
		assertRead(BarcodeCODE128.class, "a\u0001b", code128(104, 65, 98, 65, 66));
	}

	@Test
	public void wrongCheckDigitIsRejected() {
		String modules = ean13("4006381333931");
		// the last digit 1 drawn as 2
		modules = modules.substring(0, modules.length() - 10) + "1101100" + "101";
		assertFalse(read(modules, false).isValid());
	}

	@Test
	public void reversedLineIsReadOnlyWithReverse() throws Exception {
		String modules = new StringBuilder(code39("AB12")).reverse().toString();
		assertFalse(read(modules, false).isValid());
		Barcode barcode = read(modules, true);
		assertTrue(barcode.isValid());
		assertEquals("AB12", barcode.getText());
	}
}
