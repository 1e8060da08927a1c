/*
 * Decodes an EAN-13 symbol through BarcodeUPC's makeBarcode and checkDigit, building 13 digits. A
 * leading 0 is reported as UPC-A, and that digit is dropped from the text.
 */
package com.zaltarix.barme;

public class BarcodeEAN13 extends BarcodeUPC
{
    /**
     * Widths of the 15 parts: a guard, six digits, the middle guard, six digits and a guard.
     * Positions 0, 7 and 14 are the guards checked in process.
     */
    private static final int[] NUMBARS = 
        new int[]
            { 3, 7, 7, 7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 3 };
            
    /**
     * Stays 0 until process gets past the guard check; getType throws unless the decode is valid.
     */
    private int         type = 0;
    
    public BarcodeEAN13( int[] data, long tolerance ) 
    {
        super( data, tolerance );
        process();
    }
    
    public BarcodeEAN13( boolean[] data ) 
    {
        super( data );
        process();
    }
    
    private void process() 
    {
        char[]          barcode = makeBarcode( 0, NUMBARS );
        
        if( !valid || barcode[ 0 ] != START_STOP || barcode[ 7 ] != MIDDLE || 
            barcode[ 14 ] != START_STOP ) 
        {
            return;
        }
        
        // The leading digit is derived from the left half by getFirstNumber. A 0 makes the type
        // BT_UPC_A and drops the digit from the text, giving 12 digits.
        String bar = new StringBuffer().append( getFirstNumber( barcode ) ).toString();
        
        if( bar.equals("0") )
            type = BT_UPC_A;
        else
            type = BT_EAN_13;
                   
        
        for( int loop1 = 1; loop1 < 7; loop1++ ) 
        {
            // Keeps the last decimal digit of each entry; for example, 13 gives 3. Index 7, the
            // middle guard, is skipped.
            bar = new StringBuffer( bar ).append( barcode[ loop1 ] % 10 ).toString();
        }
        
        for( int loop1 = 8; loop1 < 14; loop1++ ) 
        {
            bar = new StringBuffer( bar ).append( barcode[ loop1 ] % 10 ).toString();
        }
        
        
        if( checkDigit( bar ) ) 
        {
            if (type == BT_EAN_13)
                text = bar;
            else
                text = bar.substring(1);
            // valid is set again here because checkDigit decides the final result.
            valid = true;
        }
        else 
        {
            valid = false;
        }
        
            
    }
    
    protected int getType() throws InvalidBarcodeException 
    {
        if( !isValid() ) 
        {
            throw new InvalidBarcodeException();
        }
        
        return type;
    }
}
