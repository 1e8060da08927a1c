/*
 * Draws an encoded Data Matrix symbol through TwoDCodeView into a bitmap and checks its size, its
 * placement, and that the reader decodes the drawn pixels back to the text. Native graphics mode
 * makes Robolectric render real pixels, which both the pixel checks and the scan depend on.
 */
package com.zaltarix.ixmat.android.community;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;

import com.zaltarix.datamatrix.encoder.Encoder;
import com.zaltarix.ixmat.android.reader.DataMatrixReader;
import com.zaltarix.ixmat.core.IBitPattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoDCodeViewTest {

	@Test
	public void drawsEncodedSymbolCentredAndReadableAgain() throws Exception {
		IBitPattern symbol = new Encoder("Hello").getSymbol();
		TwoDCodeView view = new TwoDCodeView(RuntimeEnvironment.getApplication());
		view.setBitPattern(symbol);
		// 12 modules and a quiet zone of 8: 210 / 20 gives modules of 10 pixels
		int spec = MeasureSpec.makeMeasureSpec(210, MeasureSpec.AT_MOST);
		view.measure(spec, spec);
		// The view measures to 20 modules of 10 pixels, leaving 10 of the 210 offered pixels
		// unused.
		assertEquals(200, view.getMeasuredWidth());
		assertEquals(200, view.getMeasuredHeight());
		view.layout(0, 0, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		// Half the quiet zone, 4 modules or 40 pixels, lies on each side, so (20, 20) falls inside
		// it and must be white. Each module is sampled at its centre, 40 + 10 * index + 5.
		assertEquals(Color.WHITE, bitmap.getPixel(20, 20));
		for (int y = 0; y < 12; y++)
			for (int x = 0; x < 12; x++)
				assertEquals(symbol.getBit(x, y) ? Color.BLACK : Color.WHITE,
						bitmap.getPixel(40 + x * 10 + 5, 40 + y * 10 + 5));
		assertEquals("Hello", DataMatrixReader.scanImage(bitmap).toString());
	}
}
