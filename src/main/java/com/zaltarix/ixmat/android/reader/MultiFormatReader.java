package com.zaltarix.ixmat.android.reader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.zaltarix.ixmat.android.YUVMonochromeBitmapSource;

import java.util.Hashtable;
import java.util.Vector;

/**
 * MultiFormatReader is a convenience class and the main entry point into the library for most uses.
 * By default it attempts to decode all barcode formats that the library supports. Optionally, you
 * can provide a hints object to request different behavior, for example only decoding QR codes.
 *
 */
public final class MultiFormatReader implements YUVReader {

  private Hashtable<DecodeHintType, ?> hints;
  private Vector<YUVReader> readers;

  /** 
   * This method adds state to the MultiFormatReader. By setting the hints once, subsequent calls
   * to decodeWithState(YUVMonochromeBitmapSource image) will reuse the same decoding strategy. This method
   *  should be called only if the hints map changes, or the reader is being reused to decode
   * a different image format.
   * 
   * @param hints The hints to use, clearing the previous state.
   */
  public void setHints(Hashtable<DecodeHintType, ?> hints){
    this.hints = hints;
    
    // TRY_HARDER moves the 1D reader from first to last place in the order.
    boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
    Vector<BarcodeFormat> formats = hints == null ? null : (Vector<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);

    readers = new Vector<YUVReader>();

    // Put 1D readers upfront in "normal" mode
    Hashtable<DecodeHintType, Object> oneDHint =
        new Hashtable<DecodeHintType, Object>(3);
    // This hint table is built but never passed to any reader.
    final Vector<BarcodeFormat> oneDFormat = new Vector<BarcodeFormat>();
    oneDFormat.addElement(BarcodeFormat.CODE_39);
    
    oneDHint.put(DecodeHintType.POSSIBLE_FORMATS, oneDFormat);
    
    oneDHint.put(DecodeHintType.PURE_BARCODE, "");
    if (tryHarder) {
    	
      oneDHint.put(DecodeHintType.TRY_HARDER, "");
    }
    if (formats != null) {
      boolean addOneDReader =
          formats.contains(BarcodeFormat.UPC_A) || 
          formats.contains(BarcodeFormat.UPC_E) ||
          formats.contains(BarcodeFormat.EAN_13) ||
          formats.contains(BarcodeFormat.EAN_8) ||
          formats.contains(BarcodeFormat.CODE_39) ||
          formats.contains(BarcodeFormat.CODE_128);

      // Removes UPC_E from the caller's own Vector, which changes the caller's hints.
      formats.remove(BarcodeFormat.UPC_E);
      if (addOneDReader && !tryHarder) {
    	  
        readers.addElement(new BarcodeReader(hints));
      }
      if (formats.contains(BarcodeFormat.QR_CODE)) {
        readers.addElement(new YUVQRCodeReader());
      }
      if (formats.contains(BarcodeFormat.DATAMATRIX)) {
        readers.addElement(new DataMatrixReader());
      }

      // At end in "try harder" mode
      if (addOneDReader && tryHarder) {
        readers.addElement(new BarcodeReader(hints));
      }
    }
    // Falls back to every reader when no hints were given or no listed format is supported.
    if (readers.isEmpty()) {
      if (!tryHarder) {
        readers.addElement(new BarcodeReader(hints));
      }
      readers.addElement(new YUVQRCodeReader());
      readers.addElement(new DataMatrixReader());
      if (tryHarder) {
        readers.addElement(new BarcodeReader(hints));
      }
    }
  }
  
  public Result decode(YUVMonochromeBitmapSource image) throws ReaderException {
    // Passing null resets any hints set earlier.
    setHints(null);
    return decodeInternal(image);
  }

  public Result decode(YUVMonochromeBitmapSource image, Hashtable<DecodeHintType, ?> hints) throws ReaderException {
    setHints(hints);
    return decodeInternal(image);
  }

  /**
   * Decode an image using the state set up by calling setHints() previously.
   * @param image The pixel data to decode
   * @return The contents of the image
   * @throws ReaderException Any errors which occurred
   */
  public Result decodeWithState(YUVMonochromeBitmapSource image) throws ReaderException {
    // Make sure to set up the default state so we don't crash
    if (readers == null) {
      setHints(null);
    }
    return decodeInternal(image);
  }

  private Result decodeInternal(YUVMonochromeBitmapSource image) throws ReaderException {
    if (readers != null) {
      for (YUVReader reader : readers) {
        try {
          // The first reader that succeeds wins. A ReaderException means "not found, try the next
          // one", so readers must report failure that way.
          return reader.decode(image, hints);
        } catch (ReaderException re) {
          // continue
        }
      }
    }

    throw ReaderException.getInstance();
  }

}
