package com.zaltarix.barme;

import java.util.Vector;

/**
 * This class deals with CODE39 Bar codes.
 */
public class BarcodeCODE39 extends Barcode {
    /**
     * The position of the next unread strip. It advances only after a successful decode.
     */
    private int offset = 0;
    
    /**
     * Constructor.
     * 
     * @param image The incoming Bar code image.
     * @param tolerance The tolerance for distinguishing empty from full spaces.
     */
    
    public BarcodeCODE39( int[] image, long tolerance ) {
        // The type hint is the value returned by getType.
        super( image, tolerance, BT_CODE39 );
        process();
    }
    
    /**
     * Constructor.
     * 
     * @param data The data to decode.  Pixels values of 1 are dark, 0 is light.
     */
    
    public BarcodeCODE39( boolean[] data ) {
        super( data );
        process();
    }
    
    /**
     * Get the next stripped character.  The starting position is determined by a member variable.
     */
    
    protected char getChar() {
        // A character spans 13 strips, with each wide element read as three strips. The offset
        // does not move on a failed decode.
        char 	next = decode( getCharacter( offset, 13 ) );
		if (next != UNKNOWN_CHARACTER)
			offset += 13;
		return next;
    }
    
    /**
     * Process the data contained in the image and set the appropriate
     * variables to reflect the current status.
     */
    private void process() {
        // The code must start with '*'. If it does not, text and valid keep their inherited
        // values.
        if( getChar() == '*' ) {
			char 	next;
			
            text = "*";
			
            do {
                next = getChar();
                
                // Characters, including a failed read, are added to the text. The text is kept
                // only when the loop ended on a closing '*'.
                text += next;
            } while( next != '*' && next != UNKNOWN_CHARACTER );
            
            if ( next == '*') {
				// note that this removes the starting and ending '*' that delineate CODE39
				text = text.substring(1, text.length() - 1);
				valid = true;
			}
			
        } 
    }
    
    /**
     * Collect the possible strip patterns of a character in a Bar code.
     * 
     * @param offset The distance into the code where the character begins.
     * @param numberStripes The number of strips still to read.
     * @return The candidate strip patterns, or null if no strips are left to read.
     */
    
    protected Vector getCharacter( int offset, int numberStripes ) {
        Vector      vec = null;
		
        // When the strips run out, this returns null. Recursion then prepends onto that null, and
        // the end result depends on prepend and mergeVector.
        if( numberStripes > 0 ) {
            String      str = getNextStrips( offset, 3 );
            
            // Three light strips may be one wide space or a narrow space next to its neighbours,
            // so all three ways of placing the single 1 are tried.
            if( str.equals( "000" ) ) {
                vec = getCharacter( offset + 3, numberStripes - 3 );
                
                Vector      newVec = prepend( vec, "100" );
                
                newVec = mergeVector( newVec, 
                                      prepend( vec, "010" ) );
                    
                vec = mergeVector( newVec, 
                                   prepend( vec, "001" ) );
            } else 
            if( str.equals( "111" ) ) {
                vec = getCharacter( offset + 3, numberStripes - 3 );
                
                Vector      newVec = prepend( vec, "011" );
                    
                newVec = mergeVector( newVec, 
                                      prepend( vec, "101" ) );
                        
                vec = mergeVector( newVec, 
                                   prepend( vec, "110" ) ); 
            } else {
                vec = getCharacter( offset + 1, numberStripes - 1 );
        
                vec = prepend( vec, getNextStrips( offset, 1 ) );
            }
        }
        
        return vec;
    }
    
    protected char getChar( String bars ) {
        int         value = Integer.parseInt( bars, 2 );
		char 		c;
        
        switch( value ) {
            // 2413 can arise from patterns of different lengths. It is accepted as '*' only when
            // the pattern is 12 characters long.
            case 2413: c = ( bars.length() == 12 ) ? (char) 42 : UNKNOWN_CHARACTER; break;
            case 4954: c = (char) 32; break;
            case 4682: c = (char) 36; break;
            case 5266: c = (char) 37; break;
            case 4826: c = (char) 42; break;
            case 4754: c = (char) 43; break;
            case 4790: c = (char) 45; break;
            case 6490: c = (char) 46; break;
            case 4690: c = (char) 47; break;
            case 5338: c = (char) 48; break;
            case 6742: c = (char) 49; break;
            case 5718: c = (char) 50; break;
            case 6954: c = (char) 51; break;
            case 5334: c = (char) 52; break;
            case 6762: c = (char) 53; break;
            case 5738: c = (char) 54; break;
            case 5302: c = (char) 55; break;
            case 6746: c = (char) 56; break;
            case 5722: c = (char) 57; break;
            case 6806: c = (char) 65; break;
            case 5782: c = (char) 66; break;
            case 6986: c = (char) 67; break;
            case 5526: c = (char) 68; break;
            case 6858: c = (char) 69; break;
            case 5834: c = (char) 70; break;
            case 5430: c = (char) 71; break;
            case 6810: c = (char) 72; break;
            case 5786: c = (char) 73; break;
            case 5530: c = (char) 74; break;
            case 6822: c = (char) 75; break;
            case 5798: c = (char) 76; break;
            case 6994: c = (char) 77; break;
            case 5542: c = (char) 78; break;
            case 6866: c = (char) 79; break;
            case 5842: c = (char) 80; break;
            case 5478: c = (char) 81; break;
            case 6834: c = (char) 82; break;
            case 5810: c = (char) 83; break;
            case 5554: c = (char) 84; break;
            case 6486: c = (char) 85; break;
            case 4950: c = (char) 86; break;
            case 6570: c = (char) 87; break;
            case 4822: c = (char) 88; break;
            case 6506: c = (char) 89; break;
            case 4970: c = (char) 90; break;
            default: c = UNKNOWN_CHARACTER;
        }
        
        return c;
    }
		
	protected int getType() throws InvalidBarcodeException {
        if( !isValid() ) {
            throw new InvalidBarcodeException();
        }
		return BT_CODE39;
    }
	
	public static void main( String[] args ) {
        String      s = "121121211112111212112111121121121121211";
        // The null data relies on the superclass constructor accepting null.
        BarcodeCODE39 	b = new BarcodeCODE39( null );
        
        for( int loop = 0; loop < s.length(); loop += 10 ) {
            // Each slice is 10 characters of the digits 1 and 2, which parseInt with radix 2 would
            // reject.
            System.out.println( b.getChar( s.substring( loop, loop + 10 ) ) );
        }
    }
    
}
