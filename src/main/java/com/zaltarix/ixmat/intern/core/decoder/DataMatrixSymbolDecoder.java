/*
 * Runs DataMatrixScan on the image and wraps the outcome: a valid DataMatrix yields its text with
 * no exception, and anything else yields an invalid result carrying an exception.
 */
package com.zaltarix.ixmat.intern.core.decoder;

import com.zaltarix.datamatrix.DataMatrix;
import com.zaltarix.ixmat.core.IDecodableImage;
import com.zaltarix.ixmat.core.IDecodingResult;

class DataMatrixSymbolDecoder extends AbstractSymbolDecoder
{

	DataMatrixSymbolDecoder()
	{
		super("DataMatrix");
	}

	public IDecodingResult decodeSymbol(IDecodableImage img)
	{
		DataMatrix dm = DataMatrixScan.scanImage(img);

		if (dm != null && dm.isValid())
		{
			return new DecodingResultInternal(dm.toString(), null, true);
		}
		
		// The exception marks the failure for MultiSymbolDecoder, which then tries its next
		// decoder.
		return new DecodingResultInternal("Invalid DataMatrix.", new Exception("Invalid DataMatrix."), false);
	}

}
