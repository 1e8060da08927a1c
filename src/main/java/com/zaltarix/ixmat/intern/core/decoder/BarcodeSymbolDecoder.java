/*
 * Decodes one-dimensional barcodes by running BarcodeScan with its default settings and turning
 * the scanned Barcode into a DecodingResultInternal: valid with the barcode text, or invalid with
 * an exception.
 */
package com.zaltarix.ixmat.intern.core.decoder;

import com.zaltarix.barme.Barcode;
import com.zaltarix.barme.InvalidBarcodeException;
import com.zaltarix.ixmat.core.IDecodableImage;
import com.zaltarix.ixmat.core.IDecodingResult;

class BarcodeSymbolDecoder extends AbstractSymbolDecoder
{

	BarcodeSymbolDecoder()
	{
		super("Barcode");
	}

	
	public IDecodingResult decodeSymbol(IDecodableImage img)
	{
		Barcode barcode = BarcodeScan.scanImage(img);
		
		if (barcode != null && barcode.isValid())
		{
			return new DecodingResultInternal(barcode.toString(), null, true);
		}
		
		// The non-null exception makes MultiSymbolDecoder move on to its next decoder.
		return new DecodingResultInternal("Invalid Barcode.", new InvalidBarcodeException("Invalid Barcode."), false);
	}

}
