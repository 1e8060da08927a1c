/*
 * Runs the library end to end under Robolectric with native graphics. It encodes a Data Matrix,
 * draws it on a TwoDCodeView and reads the bitmap back. It then decodes three synthetic 320x240
 * NV21 frames through MultiFormatReader and prints the result handler class for two of them. Next
 * it decodes the QR grey pixels through a decoder from SymbolDecoderFactory, and last it calls
 * LongBase64Converter.main. Results are printed, not asserted.
 */
package com.zaltarix;

import static com.zaltarix.Symbols.dataMatrix;
import static com.zaltarix.Symbols.ean13;
import static com.zaltarix.Symbols.frame;
import static com.zaltarix.Symbols.grey;
import static com.zaltarix.Symbols.image;
import static com.zaltarix.Symbols.qrCode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View.MeasureSpec;

import com.google.zxing.Result;
import com.zaltarix.datamatrix.encoder.Encoder;
import com.zaltarix.ixmat.android.YUVMonochromeBitmapSource;
import com.zaltarix.ixmat.android.community.TwoDCodeView;
import com.zaltarix.ixmat.android.community.result.ResultHandlerFactory;
import com.zaltarix.ixmat.android.reader.DataMatrixReader;
import com.zaltarix.ixmat.android.reader.MultiFormatReader;
import com.zaltarix.ixmat.core.SymbolType;
import com.zaltarix.ixmat.intern.core.decoder.SymbolDecoderFactory;
import com.zaltarix.util.LongBase64Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library as a caller uses it: <pre>mvn -q test -Dtest=LibraryExample</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

	@Test
	public void run() throws Exception {
		// setup() takes the activity through creation, so it can serve as context for the view and
		// the handlers.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// encode a Data Matrix, show it on a TwoDCodeView and read it back from the drawing
		TwoDCodeView view = new TwoDCodeView(activity);
		view.setBitPattern(new Encoder("Hello, Data Matrix").getSymbol());
		// AT_MOST lets the view choose any size up to 240 pixels, and layout applies the measured
		// size, so getWidth and getHeight give a bitmap matching what draw paints.
		int spec = MeasureSpec.makeMeasureSpec(240, MeasureSpec.AT_MOST);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		System.out.println("Drawn and read back: " + DataMatrixReader.scanImage(bitmap));

		// camera frames (320x240, NV21) read by MultiFormatReader
		MultiFormatReader reader = new MultiFormatReader();
		// Each frame is a 320x240 grey image with the symbol centred; the EAN-13 at 2 pixels a
		// module spans (95 + 20 quiet-zone modules) x 2 = 230 pixels.
		short[][] frames = { grey(dataMatrix("Data Matrix in a frame"), 5, 320, 240),
				grey(qrCode("https://example.com/qr"), 4, 320, 240),
				grey(ean13("4006381333931"), 2, 320, 240) };
		Result[] results = new Result[frames.length];
		for (int i = 0; i < frames.length; i++) {
			// The crop covers the whole frame, so the reader sees all 320x240 luminance bytes.
			results[i] = reader.decode(new YUVMonochromeBitmapSource(frame(frames[i], 320, 240), 320, 240,
					new Rect(0, 0, 320, 240)));
			System.out.println("Frame: " + results[i].getBarcodeFormat() + " " + results[i].getText());
		}
		// results[1] and results[2] come from the QR and EAN-13 frames.
		for (Result result : new Result[] { results[1], results[2] })
			System.out.println("Handler for " + result.getText() + ": "
					+ ResultHandlerFactory.makeResultHandler(activity, result).getClass().getSimpleName());

		// an image of the caller's own, decoded through SymbolDecoderFactory
		System.out.println("SymbolDecoderFactory: " + SymbolDecoderFactory.createSymbolDecoder(
				new int[] { SymbolType.DATAMATRIX, SymbolType.QRCODE, SymbolType.BARCODE })
				.decodeSymbol(image(frames[1], 320, 240)).getResultMessage());

		LongBase64Converter.main(new String[0]);
	}
}
