package com.zaltarix.ixmat.intern.core.decoder;

import com.zaltarix.ixmat.core.ISymbolDecoder;
import com.zaltarix.ixmat.core.SymbolType;

/**
 * Creates the symbol decoders.
 */
public final class SymbolDecoderFactory
{
	private SymbolDecoderFactory()
	{}

	/**
	 * Returns a decoder that tries the given SymbolType values in their order. Unknown types are
	 * skipped.
	 */
	public static ISymbolDecoder createSymbolDecoder(int[] symbolTypes)
	{
		// One slot per requested type, in the caller's order; an unknown type leaves its slot
		// null.
		ISymbolDecoder[] decoders = new ISymbolDecoder[symbolTypes.length];
		for (int i = 0; i < symbolTypes.length; i++)
		{
			switch (symbolTypes[i])
			{
			case SymbolType.DATAMATRIX :
				decoders[i] = new DataMatrixSymbolDecoder();
				break;
			case SymbolType.QRCODE :
				decoders[i] = new QRCodeSymbolDecoder();
				break;
			case SymbolType.BARCODE :
				decoders[i] = new BarcodeSymbolDecoder();
				break;
			}
		}
		// Null slots go to MultiSymbolDecoder as they are; a repeated type gives a second decoder
		// of that kind.
		return new MultiSymbolDecoder(decoders);
	}
}
