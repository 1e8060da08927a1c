/*
 * Decodes an EAN-8 symbol: BarcodeUPC's makeBarcode splits the strips into parts, and process
 * checks the guards, joins eight digits and keeps them only if checkDigit passes.
 */
package com.zaltarix.barme;

/**
 * An implementation of the EAN8 Bar code.  This will decode the following 
 * type Bar codes: Type 4.
 *  
 */


public class BarcodeEAN8 extends BarcodeUPC
{
    /**
     * Eleven parts: a guard, four digits, the middle guard, four digits and a guard, so the guards
     * sit at positions 0, 5 and 10.
     */
    private static final int[] NUMBARS = 
            new int[]
                { 3, 7, 7, 7, 7, 5, 7, 7, 7, 7, 3 };
    
                
    
    /**
     * Skips process, so no decoding happens.
     */
    public BarcodeEAN8() 
    {
        
    }
    
    public BarcodeEAN8( int[] data, long tolerance ) 
    {
        super( data, tolerance );
        process();
    }
    
    public BarcodeEAN8( boolean[] data ) 
    {
        super( data );
        process();
    }
    
    private void process() 
    {
        char[]          barcode = makeBarcode( 0, NUMBARS );
        
        if( !valid || barcode[ 0 ] != START_STOP || barcode[ 5 ] != MIDDLE || 
            barcode[ 10 ] != START_STOP ) 
        {
            return;
        }
        
        String bar = "";
       
        for( int loop1 = 1; loop1 < 5; loop1++ ) 
        {
            // Each entry is reduced to its last decimal digit. Indexes 1 to 4 and 6 to 9 give the
            // eight digits.
            bar = new StringBuffer( bar ).append( barcode[ loop1 ] % 10 ).toString();
        }
        
        for( int loop1 = 6; loop1 < 10; loop1++ ) 
        {
            bar = new StringBuffer( bar ).append( barcode[ loop1 ] % 10 ).toString();
        }
        
        if( checkDigit( bar ) ) 
        {
            text = bar;
            valid = true;
        }
        else 
        {
            valid = false;
        }
        
            
    }
    
    protected int getType() throws InvalidBarcodeException 
    {
        return BT_EAN_8;
    }
}
