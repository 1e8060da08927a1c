/*
 * Decodes QR codes with the ZXing QRCodeReader, which reads the image through ZXing's J2ME
 * monochrome bitmap source. Reader failures, a null result and empty text each end as an invalid
 * result with an exception.
 */
package com.zaltarix.ixmat.intern.core.decoder;

import com.google.zxing.MonochromeBitmapSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.j2me.LCDUIImageMonochromeBitmapSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaltarix.ixmat.core.IDecodableImage;
import com.zaltarix.ixmat.core.IDecodingResult;

public class QRCodeSymbolDecoder extends AbstractSymbolDecoder
{
	QRCodeSymbolDecoder()
	{
		super("QR-Code");
	}

	public IDecodingResult decodeSymbol(IDecodableImage img)
	{
		MonochromeBitmapSource source = new LCDUIImageMonochromeBitmapSource(img);
		QRCodeReader reader = new QRCodeReader();
		Result res = null;
				
		try
		{
			res = reader.decode(source);
		} catch (ReaderException e)
		{
			// A reader failure becomes an invalid result whose message is the exception's own
			// message.
			return new DecodingResultInternal(e.getMessage(), e, false);
		}

		// A null result or empty text counts as a failure and falls through to the generic invalid
		// result.
		if (res!=null && !res.getText().equals(""))
		{
			return new DecodingResultInternal(res.getText(), null, true); 
		}

		return new DecodingResultInternal("Invalid QR-Code.", new Exception("Invalid QR-Code."), false);
	}
	
}
