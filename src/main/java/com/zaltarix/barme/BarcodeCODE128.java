/*
 * Decodes a CODE128 symbol, either from an image with a tolerance or from pixels already marked
 * dark or light. After the input is handed to Barcode, process reads 11-strip symbols one after
 * another and turns each into a symbol value through the pattern table. It collects these values
 * until it reaches a terminator. The values are then checked against the modulo 103 check value,
 * and valid and text are set only when the check matches. makeText builds the string by walking
 * the values and tracking the start, code-switch and shift symbols in the currentCharSet field,
 * and getCharFromSet supplies the character for a value in the current set.
 */
package com.zaltarix.barme;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is for processing a CODE128 Bar code.
 */
public class BarcodeCODE128 extends Barcode
{
    private static final boolean                ENABLE_GS_DECODING  = false;
    private static final char                   GS                  = 0x1D;
    /**
     * Every symbol pattern is this many strips wide, so process reads this many strips and then
     * advances by the same amount each step.
     */
    private static final int                    NUMBARS             = 11;
    /**
     * Symbol value of the stop pattern. process stops reading once it has stored it, and makeText
     * returns when it meets it.
     */
    private static final int                    STOP                = 106;
    /**
     * Built once when the class loads. It maps each 11-character strip pattern to its symbol
     * value, 0 to 106, so looking up any other string gives null.
     */
    private static final Hashtable              CHARACTERS          = makeBarsToCharacters();
    /**
     * The set chosen by the last start, code or shift symbol: 0, 1 and 2 stand for sets A, B and
     * C. Field initializers run after super returns, so the field is 0 before process starts, and
     * makeText both reads and changes it as it walks the values.
     */
    private int                                 currentCharSet      = 0;
    
    /**
     * Constructor.
     */
    
    public BarcodeCODE128() 
    {
        
    }
    
    /**
     * Constructor.
     * 
     * @param image The image of which to find the Barcode.
     * @param tolerance The tolerance for determining what pixels are dark and which are light.
     */
    
    
    public BarcodeCODE128( int[] image, long tolerance ) 
    {
        // The type hint is the value returned by getType.
        super( image, tolerance, BT_CODE_128 );
        // process runs after super so that the input has been handed to Barcode first. The
        // no-argument constructor skips this, so it decodes nothing.
        process();
    }
    
    /**
     * Constructor.
     * 
     * @param data The data to decode.  Pixels values of 1 are dark, 0 is light.
     */
    
    
    public BarcodeCODE128( boolean[] data ) 
    {
        // Takes the same decoding path as the image constructor, but starts from pixels already
        // classed as dark or light.
        super( data );
        process();
    }
    
    /**
     * Process the data contained in the image and set the appropriate
     * variables to reflect the current status.
     */
    
    private void process() 
    {
        // Holds each symbol value as an Integer, in reading order, including the terminating one.
        // checkDigit and makeText both rely on the last two entries being the check value and the
        // terminator.
        Vector          bar = new Vector();
        int             offset = 0;
        
        char value;
        
        // The loop reads symbols until the stop symbol (106), 0xff or UNKNOWN_CHARACTER, and the
        // terminating value is stored too. An unknown pattern makes getInt return 255, which
        // becomes 0xff through getChar and ends the loop.
        do
        {
            value = decode( getNextStrips( offset, NUMBARS ) );
            // Symbols sit back to back, so each one starts exactly NUMBARS strips after the
            // previous one; for example, the third symbol is read at offset 22.
            offset += NUMBARS;
            
            // The char is widened to int before boxing, so an unknown pattern is stored as 255.
            bar.addElement( new Integer( value ) );
            
        } while( value != 0xff && value != STOP && value != UNKNOWN_CHARACTER );
        
            // If the check fails, valid and text are left as they were, so a misread never yields
            // text.
            if( checkDigit( bar ) ) 
            {
                valid = true;
            
                // makeText uses and changes currentCharSet, so it runs only after the check has
                // passed.
                text = makeText( bar );
            }
            
    }
    
    /**
     * Verify the Modulo 103 check digit.
     * 
     * @return True if the check values match; false otherwise.
     */
    
    private boolean checkDigit( Vector bar ) 
    {
        // At least a start value, a check value and a terminator are needed. With exactly three
        // entries nothing is summed: [104, 1, 106] gives 104 % 103 = 1, which matches the check
        // value.
        if( bar == null || bar.size() <= 2 ) 
        {
            return false;
        }
        else 
        {
            // The start value enters the sum with weight 1, and each later data value is weighted
            // by its index.
            int         total = getInt( bar.elementAt( 0 ) );
            // The check value is the entry just before the terminator, which process always stores
            // last.
            int         checkDigit = getInt( bar.elementAt( bar.size() - 2 ) );
            
            // Stopping at size - 2 keeps the check value and the terminator out of the sum.
            // Example: [104, 33, 34, 102, 106] gives 104 + 33*1 + 34*2 = 205, and 205 % 103 = 102,
            // which equals the check value.
            for( int loop = 1; loop < bar.size() - 2; loop++ ) 
            {
                total += getInt( bar.elementAt( loop ) ) * loop;
            }
            
            return total % 103 == checkDigit;
        }
    }
    
    protected char getChar( String bars ) 
    {
        // Looks the strip pattern up in CHARACTERS and narrows the symbol value to a char. Values
        // 0 to 106 keep their number.
        return (char) getInt( CHARACTERS.get( bars ) );
    }
    
    protected int getInt( Object value ) 
    {
        // 255 marks a missing entry. It lies outside the 0 to 106 symbol range, so it cannot be
        // mistaken for a real value.
        return ( value == null ) ? 255 : ( (Integer) value).intValue();
    }
    
    
    protected int getType() throws InvalidBarcodeException 
    {
        // Returns the same constant whether or not decoding succeeded.
        return BT_CODE_128;
    }
    
    protected String makeText( Vector vec ) 
    {
        // Entries are read from index 0 up to size - 3, so the check value and the terminator are
        // never decoded as data.
        String              result = "";
        // Set by a shift symbol and copied into unshift on the next pass, so the set change lasts
        // for exactly one following symbol.
        boolean             nextShifted = false;
        
        for( int loop = 0; loop < vec.size() - 2; loop++ ) 
        {
            boolean         unshift = nextShifted;
            nextShifted = false;
            
            int             value = getInt( vec.elementAt( loop ) );
            
            // 103, 104 and 105 are the start codes of sets A, B and C; in sets A and B, 98 shifts
            // for one character, in set C it is the digit pair 98
            if( value == 103 ) 
            {
                // Start codes only choose the set; they add no text.
                currentCharSet = 0;
            }
            else 
            if( value == 104 ) 
            {
                currentCharSet = 1;
            }
            else 
            if( value == 105 ) 
            {
                currentCharSet = 2;
            }
            else 
            if( value == 98 && currentCharSet != 2 ) 
            {
                // Example in set B: 98 followed by 65 switches to set A for the 65, which gives
                // char 1, and the unshift step then returns to set B.
                nextShifted = true;
                // A shift switches between sets A and B.
                currentCharSet = 1 - currentCharSet;
            }
            else 
            {
                // Looked up before the set checks, so it reflects the set in force before any code
                // symbol on this pass. Set C digits and set A values 64 to 95 are built from value
                // directly.
                char            ch = getCharFromSet( value );
                
                // 101, 100 and 99 switch to sets A, B and C
                if( currentCharSet == 0 ) 
                {
                    if( value < 64 ) 
                    {
                        // Set A values 0 to 63 come from getCharFromSet; for example, 33 gives 65.
                        result += ch;
                    }
                    else 
                    if( value < 96 ) 
                    {
                        // Set A values 64 to 95 give chars 0 to 31; for example, 77 gives 13.
                        result += (char) ( value - 64 );
                    }
                    else 
                    if( value == 100 ) 
                    {
                        currentCharSet = 1;
                    }
                    else 
                    if( value == 99 ) 
                    {
                        currentCharSet = 2;
                    }
                    else 
                    if( value == STOP ) 
                    {
                        return result;
                    }
                }
                else 
                if( currentCharSet == 1 ) 
                {
                    if( value < 96 ) 
                    {
                        // Set B values below 96 come from getCharFromSet; for example, 33 gives 65
                        // and 65 gives 97.
                        result += ch;
                    }
                    else 
                    if( value == 101 ) 
                    {
                        currentCharSet = 0;
                    }
                    else 
                    if( value == 99 ) 
                    {
                        currentCharSet = 2;
                    }
                    else 
                    if( value == STOP ) 
                    {
                        return result;
                    }
                }
                else 
                if( currentCharSet == 2 ) 
                {
                    if( value < 100 ) 
                    {
                        // Each set C value stands for two decimal digits, so values below 10 get a
                        // leading zero: 7 gives "07" and 42 gives "42".
                        if( value < 10 ) 
                        {
                            result += "0";
                        }
                        
                        // Appends the int as decimal text, not as a char.
                        result += value;
                    }
                    else 
                    if( value == 101 ) 
                    {
                        currentCharSet = 0;
                    }
                    else 
                    if( value == 100 ) 
                    {
                        currentCharSet = 1;
                    }
                    else 
                    if( value == STOP ) 
                    {
                        return result;
                    }
                }
                else 
                {
                    result += ch;
                }
            }
            
            // Undoing the shift switches back between sets A and B.
            if( unshift ) 
            {
                // A code symbol read right after a shift can move the set to C. Then neither case
                // matches and the set stays at C.
                switch( currentCharSet ) 
                {
                    case 0: currentCharSet = 1; break;
                    case 1: currentCharSet = 0; break;
                }
            }
        }
        
        // The usual exit, because the loop bound stops before the terminator entry.
        return result;
    }
    
    protected char getCharFromSet( int value ) 
    {
        // The default applies when no case matches: set C returns value itself, and sets A and B
        // return 0xff. Adding 256 per set keeps set A keys in 0 to 255 and set B keys in 256 to
        // 511, so set C keys never match a case.
        char            c = ( currentCharSet == 2 ) ? (char) value : (char) 0xff;
        
        switch( value + 256 * currentCharSet ) 
        {
            // Values 0 to 63 map to 32 to 95 in both set A and set B; for example, 33 gives 65.
            case 0: case 256: c = (char) 32; break;
            case 1: case 257: c = (char) 33; break;
            case 2: case 258: c = (char) 34; break;
            case 3: case 259: c = (char) 35; break;
            case 4: case 260: c = (char) 36; break;
            case 5: case 261: c = (char) 37; break;
            case 6: case 262: c = (char) 38; break;
            case 7: case 263: c = (char) 39; break;
            case 8: case 264: c = (char) 40; break;
            case 9: case 265: c = (char) 41; break;
            case 10: case 266: c = (char) 42; break;
            case 11: case 267: c = (char) 43; break;
            case 12: case 268: c = (char) 44; break;
            case 13: case 269: c = (char) 45; break;
            case 14: case 270: c = (char) 46; break;
            case 15: case 271: c = (char) 47; break;
            case 16: case 272: c = (char) 48; break;
            case 17: case 273: c = (char) 49; break;
            case 18: case 274: c = (char) 50; break;
            case 19: case 275: c = (char) 51; break;
            case 20: case 276: c = (char) 52; break;
            case 21: case 277: c = (char) 53; break;
            case 22: case 278: c = (char) 54; break;
            case 23: case 279: c = (char) 55; break;
            case 24: case 280: c = (char) 56; break;
            case 25: case 281: c = (char) 57; break;
            case 26: case 282: c = (char) 58; break;
            case 27: case 283: c = (char) 59; break;
            case 28: case 284: c = (char) 60; break;
            case 29: case 285: c = (char) 61; break;
            case 30: case 286: c = (char) 62; break;
            case 31: case 287: c = (char) 63; break;
            case 32: case 288: c = (char) 64; break;
            case 33: case 289: c = (char) 65; break;
            case 34: case 290: c = (char) 66; break;
            case 35: case 291: c = (char) 67; break;
            case 36: case 292: c = (char) 68; break;
            case 37: case 293: c = (char) 69; break;
            case 38: case 294: c = (char) 70; break;
            case 39: case 295: c = (char) 71; break;
            case 40: case 296: c = (char) 72; break;
            case 41: case 297: c = (char) 73; break;
            case 42: case 298: c = (char) 74; break;
            case 43: case 299: c = (char) 75; break;
            case 44: case 300: c = (char) 76; break;
            case 45: case 301: c = (char) 77; break;
            case 46: case 302: c = (char) 78; break;
            case 47: case 303: c = (char) 79; break;
            case 48: case 304: c = (char) 80; break;
            case 49: case 305: c = (char) 81; break;
            case 50: case 306: c = (char) 82; break;
            case 51: case 307: c = (char) 83; break;
            case 52: case 308: c = (char) 84; break;
            case 53: case 309: c = (char) 85; break;
            case 54: case 310: c = (char) 86; break;
            case 55: case 311: c = (char) 87; break;
            case 56: case 312: c = (char) 88; break;
            case 57: case 313: c = (char) 89; break;
            case 58: case 314: c = (char) 90; break;
            case 59: case 315: c = (char) 91; break;
            case 60: case 316: c = (char) 92; break;
            case 61: case 317: c = (char) 93; break;
            case 62: case 318: c = (char) 94; break;
            case 63: case 319: c = (char) 95; break;
            // Set A only: values 64 to 95 give 0 to 31.
            case 64: c = (char) 0; break;
            case 65: c = (char) 1; break;
            case 66: c = (char) 2; break;
            case 67: c = (char) 3; break;
            case 68: c = (char) 4; break;
            case 69: c = (char) 5; break;
            case 70: c = (char) 6; break;
            case 71: c = (char) 7; break;
            case 72: c = (char) 8; break;
            case 73: c = (char) 9; break;
            case 74: c = (char) 10; break;
            case 75: c = (char) 11; break;
            case 76: c = (char) 12; break;
            case 77: c = (char) 13; break;
            case 78: c = (char) 14; break;
            case 79: c = (char) 15; break;
            case 80: c = (char) 16; break;
            case 81: c = (char) 17; break;
            case 82: c = (char) 18; break;
            case 83: c = (char) 19; break;
            case 84: c = (char) 20; break;
            case 85: c = (char) 21; break;
            case 86: c = (char) 22; break;
            case 87: c = (char) 23; break;
            case 88: c = (char) 24; break;
            case 89: c = (char) 25; break;
            case 90: c = (char) 26; break;
            case 91: c = (char) 27; break;
            case 92: c = (char) 28; break;
            case 93: c = (char) 29; break;
            case 94: c = (char) 30; break;
            case 95: c = (char) 31; break;
            // Set B only: values 64 to 95, keyed 320 to 351, give 96 to 127; for example, 65 gives
            // 97.
            case 320: c = (char) 96; break;
            case 321: c = (char) 97; break;
            case 322: c = (char) 98; break;
            case 323: c = (char) 99; break;
            case 324: c = (char) 100; break;
            case 325: c = (char) 101; break;
            case 326: c = (char) 102; break;
            case 327: c = (char) 103; break;
            case 328: c = (char) 104; break;
            case 329: c = (char) 105; break;
            case 330: c = (char) 106; break;
            case 331: c = (char) 107; break;
            case 332: c = (char) 108; break;
            case 333: c = (char) 109; break;
            case 334: c = (char) 110; break;
            case 335: c = (char) 111; break;
            case 336: c = (char) 112; break;
            case 337: c = (char) 113; break;
            case 338: c = (char) 114; break;
            case 339: c = (char) 115; break;
            case 340: c = (char) 116; break;
            case 341: c = (char) 117; break;
            case 342: c = (char) 118; break;
            case 343: c = (char) 119; break;
            case 344: c = (char) 120; break;
            case 345: c = (char) 121; break;
            case 346: c = (char) 122; break;
            case 347: c = (char) 123; break;
            case 348: c = (char) 124; break;
            case 349: c = (char) 125; break;
            case 350: c = (char) 126; break;
            case 351: c = (char) 127; break;
        }
        
        // Set A and set B values above 95 reach here as 0xff.
        return c;
    }    
    
    private static Hashtable makeBarsToCharacters() 
    {
        // Keys are 11-character strings of '1' and '0', and the 107 entries cover values 0 to 106.
        Hashtable       table = new Hashtable();
        table.put( "11011001100", new Integer( 0 ) );
        table.put( "11001101100", new Integer( 1 ) );
        table.put( "11001100110", new Integer( 2 ) );
        table.put( "10010011000", new Integer( 3 ) );
        table.put( "10010001100", new Integer( 4 ) );
        table.put( "10001001100", new Integer( 5 ) );
        table.put( "10011001000", new Integer( 6 ) );
        table.put( "10011000100", new Integer( 7 ) );
        table.put( "10001100100", new Integer( 8 ) );
        table.put( "11001001000", new Integer( 9 ) );
        table.put( "11001000100", new Integer( 10 ) );
        table.put( "11000100100", new Integer( 11 ) );
        table.put( "10110011100", new Integer( 12 ) );
        table.put( "10011011100", new Integer( 13 ) );
        table.put( "10011001110", new Integer( 14 ) );
        table.put( "10111001100", new Integer( 15 ) );
        table.put( "10011101100", new Integer( 16 ) );
        table.put( "10011100110", new Integer( 17 ) );
        table.put( "11001110010", new Integer( 18 ) );
        table.put( "11001011100", new Integer( 19 ) );
        table.put( "11001001110", new Integer( 20 ) );
        table.put( "11011100100", new Integer( 21 ) );
        table.put( "11001110100", new Integer( 22 ) );
        table.put( "11101101110", new Integer( 23 ) );
        table.put( "11101001100", new Integer( 24 ) );
        table.put( "11100101100", new Integer( 25 ) );
        table.put( "11100100110", new Integer( 26 ) );
        table.put( "11101100100", new Integer( 27 ) );
        table.put( "11100110100", new Integer( 28 ) );
        table.put( "11100110010", new Integer( 29 ) );
        table.put( "11011011000", new Integer( 30 ) );
        table.put( "11011000110", new Integer( 31 ) );
        table.put( "11000110110", new Integer( 32 ) );
        table.put( "10100011000", new Integer( 33 ) );
        table.put( "10001011000", new Integer( 34 ) );
        table.put( "10001000110", new Integer( 35 ) );
        table.put( "10110001000", new Integer( 36 ) );
        table.put( "10001101000", new Integer( 37 ) );
        table.put( "10001100010", new Integer( 38 ) );
        table.put( "11010001000", new Integer( 39 ) );
        table.put( "11000101000", new Integer( 40 ) );
        table.put( "11000100010", new Integer( 41 ) );
        table.put( "10110111000", new Integer( 42 ) );
        table.put( "10110001110", new Integer( 43 ) );
        table.put( "10001101110", new Integer( 44 ) );
        table.put( "10111011000", new Integer( 45 ) );
        table.put( "10111000110", new Integer( 46 ) );
        table.put( "10001110110", new Integer( 47 ) );
        table.put( "11101110110", new Integer( 48 ) );
        table.put( "11010001110", new Integer( 49 ) );
        table.put( "11000101110", new Integer( 50 ) );
        table.put( "11011101000", new Integer( 51 ) );
        table.put( "11011100010", new Integer( 52 ) );
        table.put( "11011101110", new Integer( 53 ) );
        table.put( "11101011000", new Integer( 54 ) );
        table.put( "11101000110", new Integer( 55 ) );
        table.put( "11100010110", new Integer( 56 ) );
        table.put( "11101101000", new Integer( 57 ) );
        table.put( "11101100010", new Integer( 58 ) );
        table.put( "11100011010", new Integer( 59 ) );
        table.put( "11101111010", new Integer( 60 ) );
        table.put( "11001000010", new Integer( 61 ) );
        table.put( "11110001010", new Integer( 62 ) );
        table.put( "10100110000", new Integer( 63 ) );
        table.put( "10100001100", new Integer( 64 ) );
        table.put( "10010110000", new Integer( 65 ) );
        table.put( "10010000110", new Integer( 66 ) );
        table.put( "10000101100", new Integer( 67 ) );
        table.put( "10000100110", new Integer( 68 ) );
        table.put( "10110010000", new Integer( 69 ) );
        table.put( "10110000100", new Integer( 70 ) );
        table.put( "10011010000", new Integer( 71 ) );
        table.put( "10011000010", new Integer( 72 ) );
        table.put( "10000110100", new Integer( 73 ) );
        table.put( "10000110010", new Integer( 74 ) );
        table.put( "11000010010", new Integer( 75 ) );
        table.put( "11001010000", new Integer( 76 ) );
        table.put( "11110111010", new Integer( 77 ) );
        table.put( "11000010100", new Integer( 78 ) );
        table.put( "10001111010", new Integer( 79 ) );
        table.put( "10100111100", new Integer( 80 ) );
        table.put( "10010111100", new Integer( 81 ) );
        table.put( "10010011110", new Integer( 82 ) );
        table.put( "10111100100", new Integer( 83 ) );
        table.put( "10011110100", new Integer( 84 ) );
        table.put( "10011110010", new Integer( 85 ) );
        table.put( "11110100100", new Integer( 86 ) );
        table.put( "11110010100", new Integer( 87 ) );
        table.put( "11110010010", new Integer( 88 ) );
        table.put( "11011011110", new Integer( 89 ) );
        table.put( "11011110110", new Integer( 90 ) );
        table.put( "11110110110", new Integer( 91 ) );
        table.put( "10101111000", new Integer( 92 ) );
        table.put( "10100011110", new Integer( 93 ) );
        table.put( "10001011110", new Integer( 94 ) );
        table.put( "10111101000", new Integer( 95 ) );
        table.put( "10111100010", new Integer( 96 ) );
        table.put( "11110101000", new Integer( 97 ) );
        table.put( "11110100010", new Integer( 98 ) );
        table.put( "10111011110", new Integer( 99 ) );
        table.put( "10111101110", new Integer( 100 ) );
        table.put( "11101011110", new Integer( 101 ) );
        table.put( "11110101110", new Integer( 102 ) );
        // 103 to 105 are the start values that makeText uses to choose sets A, B and C.
        table.put( "11010000100", new Integer( 103 ) );
        table.put( "11010010000", new Integer( 104 ) );
        table.put( "11010011100", new Integer( 105 ) );
        // The stop pattern; its value 106 ends the read loop in process.
        table.put( "11000111010", new Integer( 106 ) );
        return table;
    }
    
}
