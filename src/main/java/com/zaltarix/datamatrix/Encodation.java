package com.zaltarix.datamatrix;

import com.zaltarix.util.Debug;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * <p>The <i>Encodation</i> class decodes a stream of Data Matrix codewords, which may use
 * the following encodation schemes:</p>
 * <ul>
 *	<li><i>ASCII</i></li>
 *	<li><i>C40</i></li>
 *	<li><i>Text</i></li>
 *	<li><i>X12</i></li>
 *	<li><i>EDIFACT</i></li>
 *	<li><i>Base 256</i></li>
 * </ul>
 * <p>The codewords can be decoded into a corresponding text by the means of the 
 * <i>decode()</i> method and subsequently retrieved by the <i>getDecodedString()</i> method.</p>
 * <p><b>Example:</b></p>
 * <pre>
 *
 * Encodation encodation = new Encodation(encodedBytes);
 * encodation.decode();
 * System.out.println(encodation.getDecodedString());
 *
 * </pre>
 */
public class Encodation {
    
    /** Digit representation. */
    private static final char[] DIGITS = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'}; 
    /** Encoded byte stream. */
    private int[] encodedBytes = null;
    /** Decoded string buffer. */
    private StringBuffer decodedString = null;  
    
    /** Position within the encoded byte stream. */
    private int encodedPointer = 0;
    /** State machine. */
    private int status = SCHEME_ASCII;     // Start with ASCII status, according to specification
    
    /** Trailer that a 05 or 06 macro adds after the data. */
    private String trailer = "";
    
    /** Vector containing byte segments for Base256 field. */
    private final Vector byteSegments = new Vector(1);
    
    
    /** Character 'SPACE'. */
    private static final char SPACE = (char)32;
    
    /** Character 'EOT'. */
    private static final char EOT = (char)4;
    
    /** Character 'GS'. */
    private static final char GS = (char)29;
    
    /** Character 'RS'. */
    private static final char RS = (char)30;
    
    /** Character 'CR'. */
    private static final char CR = (char)13;
    
    
    /** Character 'PAD'. */
    private static final int PAD_CHAR = 129;
    
    
    /** State BASIC. */
    private static final int BASIC = 0;
    
    /** State SHIFT1. */
    private static final int SHIFT1 = 1;
    
    /** State SHIFT2. */
    private static final int SHIFT2 = 2;
    
    /** State SHIFT3. */
    private static final int SHIFT3 = 3;
    
    /** State SCHEME_ASCII. */
    private static final int SCHEME_ASCII = 1;
    
    /** State SCHEME_C40. */
    private static final int SCHEME_C40 = 2;
    
    /** State SCHEME_TEXT. */
    private static final int SCHEME_TEXT = 3;
    
    /** State SCHEME_X12. */
    private static final int SCHEME_X12 = 4;
    
    /** State SCHEME_EDIFACT. */
    private static final int SCHEME_EDIFACT = 5;
    
    /** State SCHEME_BASE256. */
    private static final int SCHEME_BASE256 = 6;
    
    /** State NO_MORE_CHARACTERS. */
    private static final int NO_MORE_CHARACTERS = 0;
    
    /** Flag for the decoding of <i>gs</i>. */
    private static final boolean ENABLE_GS_DECODING = false;
    
   
    
    /**
     * Constructs a new instance of this class, using as an argument
     * the array of encoded bytes of type int[].
     * 
     * @param   encodedBytes   array of encoded bytes of type int[]
     */
    public Encodation(int[] encodedBytes) {
    	this.encodedBytes = encodedBytes;
    	this.decodedString = new StringBuffer();
    } // Encodation
    
    
    /**
     * Returns the decoded string.
     * 
     * @return  class variable <i>decodedString</i>
     */
    public String getDecodedString() {
        
      return getDecodedStringUTF8();
        
    } // getDecodedString
    
    
    /**
     * Returns the decoded string with UTF-8 encoding.
     * 
     * @return  decoded string with UTF-8 encoding
     */
    public String getDecodedStringUTF8() {
        
        // create byte array from string
        byte[] byteStream = new byte[this.decodedString.length()];
        for (int i = 0; i < byteStream.length; i++) {
            byteStream[i] = (byte)this.decodedString.charAt(i);
        }
        
        // convert to UTF-8 byte stream to string
        String result;
        try {
            result = new String(byteStream, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            result = new String(byteStream);
        }
        
        return(result);
        
    } // getDecodedStringUTF8
        
    
    public String getDecodedStringAsHex() {
        
      // Initial capacity is the length of the decoded data.
      int length = this.decodedString.length();
      StringBuffer sb = new StringBuffer(length);
        
      int digit;
      int aux;
        
      for ( int i = 0; i < length; i++ ) {
        
        aux = this.decodedString.charAt(i);
        if (aux < 0) {
            aux += 0x100;
        }
        
        // High nibble
        digit = ( aux & 0xF0 ) >> 4;
        sb.append(DIGITS[digit]);
        
        // Low nibble
        digit = ( aux & 0x0F );
        sb.append(DIGITS[digit]);
        
        if (i < length - 1) {
            sb.append(" ");
        }
      } // for
      // Return the hexadecimal string.
      return sb.toString();
        
    } // getDecodedStringAsHex
    
    
    /**
     * Returns the encoded byte stream.
     * 
     * @return  class variable <i>encodedBytes</i>
     */
    public int[] getEncodedBytes() {
        
        return encodedBytes;
        
    } // getEncodedBytes
    
    
    /**
     * <p>Decoder of the encoded byte stream.</p>
     * <p>The state initially is set to ASCII, i.e. no macros have been decoded at this moment.</p>
     * <p>Depending on the current state, decoding is transfered to the corresponding decoder.</p>
     * 
     * @throws  DataMatrixDecodingException
     */ 
    public void decode() throws DataMatrixDecodingException {
        
        while (status != NO_MORE_CHARACTERS) {
            
            if (encodedPointer < encodedBytes.length) {
            
                switch (status) {
                    case SCHEME_ASCII:
                        Debug.out("Decoding ASCII (Position " + encodedPointer + ")");
                        this.decodeASCII();
                        break;
                    case SCHEME_C40:
                        Debug.out("Decoding C40 (Position " + encodedPointer + ")");
                        this.decodeC40();
                        break;
                    case SCHEME_TEXT:
                        Debug.out("Decoding TEXT (Position " + encodedPointer + ")");
                        this.decodeText();
                        break;
                    case SCHEME_X12:
                        Debug.out("Decoding X12 (Position " + encodedPointer + ")");
                        this.decodeX12();
                        break;
                    case SCHEME_EDIFACT:
                        Debug.out("Decoding EDIFACT (Position " + encodedPointer + ")");
                        this.decodeEDIFACT();
                        break;
                    case SCHEME_BASE256:
                        Debug.out("Decoding BASE256 (Position " + encodedPointer + ")");
                        this.decodeBase256();
                        break;
                    default:
                        throw new DataMatrixDecodingException("Internal error: Invalid status. ");
                } // switch
                
            } else {
                this.status = NO_MORE_CHARACTERS;
            }
            
        } // while
        decodedString.append(trailer);
        
    } // decode
    
    
    /**
     * Decoder of the ASCII byte stream.
     * 
     * @throws  DataMatrixDecodingException
     */ 
    private void decodeASCII() throws DataMatrixDecodingException {
        
        while (SCHEME_ASCII == status) {
            
            int current = getNextCodeword();
            
            // First, check for single characters and digit pairs
            if (current > 0 && current < 129) {
                decodedString.append((char)(current - 1));
                continue;
            } else if (130 <= current && current < 230) {
                int number = current - 130;
                decodedString.append(DIGITS[number / 10]);
                decodedString.append(DIGITS[number % 10]);
                continue;
            }
            
            // Next, check for control codes
            switch (current) {
                case PAD_CHAR :     // PAD
                    status = NO_MORE_CHARACTERS;    // Ignore rest of codeword stream
                    continue;
                case 230 :   // TRIPLE_CODE_C
                    if (status != NO_MORE_CHARACTERS) {
                        status = SCHEME_C40;
                    }
                    continue;
                case 231 :   // TRIPLE_CODE_BASE_256
                    if (status != NO_MORE_CHARACTERS) {
                        status = SCHEME_BASE256;
                    }
                    continue;
                case 232 :   // SHIFT_FNC1
                    decodedString.append(GS);
                    continue;
                case 233 :   // Structured Append
                    throw new DataMatrixDecodingException("Structured Append not supported. ");
                case 234 :   // Reader Programming
                    throw new DataMatrixDecodingException("Reader programming not supported. ");
                case 235 :   // Upper Shift
                    current = getNextCodeword();
                    decodedString.append((char)(current + 127));
                    continue;
                case 236 :   // 05 Macro
                    // Only the first codeword may be a macro; it was read, so the pointer is 1.
                    if (encodedPointer == 1) {
                        decodedString.append("[)>").append(RS).append("05").append(GS);
                        trailer = "" + RS + EOT;
                        continue;
                    } else if (status != BASIC) {
                        throw new DataMatrixDecodingException("Illegal use of 05 macro. ");
                    } else {
                        decodedString.append(RS).append(EOT);
                        continue;
                    }
                case 237 :   // 06 Macro
                    // Only the first codeword may be a macro; it was read, so the pointer is 1.
                    if (encodedPointer == 1) {
                        decodedString.append("[)>").append(RS).append("06").append(GS);
                        trailer = "" + RS + EOT;
                        continue;
                    } else if (status != BASIC) {
                        throw new DataMatrixDecodingException("Illegal use of 06 macro. ");
                    } else {
                        decodedString.append(RS).append(EOT);
                        continue;                    
                    }
                case 238 :  // TRIPLE_CODE_X12
                    if (status != NO_MORE_CHARACTERS) {
                        status = SCHEME_X12;
                    }
                    continue;
                case 239 : // TRIPLE_CODE_TEXT
                    if (status != NO_MORE_CHARACTERS) {
                        status = SCHEME_TEXT;
                    }
                    continue;
                case 240 : // TRIPLE_CODE_EDIFACT
                    if (status != NO_MORE_CHARACTERS) {
                        status = SCHEME_EDIFACT;
                    }
                    continue;                  
                case 241 : // ECI
                    throw new DataMatrixDecodingException("ECI not supported. ");
            } // switch
            
        } // while
        
    } // decodeASCII
    
    
    /**
     * Decoder of the C40 byte stream.
     * 
     * @throws  DataMatrixDecodingException
     */ 
    private void decodeC40() throws DataMatrixDecodingException {
        
        int shift = BASIC;
        boolean upperShift = false;
        
        int[] values = new int[3];
        
        while (status == SCHEME_C40) {
        
            // Decode 16-bit pattern into three C40 values
            int c1 = getNextCodeword();
        
            if (c1 == 254) {
                if (status != NO_MORE_CHARACTERS) {
                    status = SCHEME_ASCII;
                }
                break;
            }
            if (status == NO_MORE_CHARACTERS) {
                this.encodedPointer--;
                status = SCHEME_ASCII;
                break;
            }
        
            int c2 = getNextCodeword();
            int c = 256 * c1 + c2 - 1;
            values[0] = c / 1600;
            values[1] = (c % 1600) / 40;
            values[2] = c % 40;
            
            for (int i = 0; i < 3; i++) {
                c = values[i];
                int output = -1;
                
                if (shift == BASIC) {
                    switch (c) {
                        case 0 : shift = SHIFT1; continue;
                        case 1 : shift = SHIFT2; continue;
                        case 2 : shift = SHIFT3; continue;
                        case 3 : output = SPACE; break;
                        default :
                            if (4 <= c && c <= 13) output = 44 + c;
                            else if (14 <= c) output = 51 + c;
                    }
                } else if (shift == SHIFT1) {
                    output = c; 
                    shift = BASIC; 
                } else if (shift == SHIFT2) {
                    if (c <= 14)                output = 33 + c;
                    else if (c <= 21)           output = 43 + c;
                    else if (c <= 26)           output = 69 + c;
                    else  switch (c) {
                            case 27 :           output = GS; break; // FNC1
                            case 30: upperShift = true; break;
                        }
                    shift = BASIC; 
                } else {     // Shift 3
                    output = 96 + c; 
                    shift = BASIC;
                }
                
                if (output >= 0) {
                    if (upperShift) {
                        decodedString.append((char)(output + 128));
                        upperShift = false;
                    } else decodedString.append((char)output);
                }
            }
        }
        
    } // decodeC40
    
    
    /**
     * Decoder of the Text byte stream.
     * 
     * @throws  DataMatrixDecodingException
     */ 
    private void decodeText() throws DataMatrixDecodingException {
        
        int shift = BASIC;
        boolean upperShift = false;
        
        int[] values = new int[3];
        
        while (status == SCHEME_TEXT) {
        
            // Decode 16-bit pattern into three Text values
            int c1 = getNextCodeword();
            
            if (c1 == 254) {
                if (status != NO_MORE_CHARACTERS) {
                    status = SCHEME_ASCII;
                }
                break;
            }
            if (status == NO_MORE_CHARACTERS) {
                this.encodedPointer--;
                status = SCHEME_ASCII;
                break;
            }
            
            int c2 = getNextCodeword();
            int c = 256 * c1 + c2 - 1;
            values[0] = c / 1600;
            values[1] = (c % 1600) / 40;
            values[2] = c % 40;
            
            for (int i = 0; i < 3; i++) {
                c = values[i];
                int output = -1;
                
                if (shift == BASIC) {
                    switch (c) {
                        case 0 : shift = SHIFT1; continue;
                        case 1 : shift = SHIFT2; continue;
                        case 2 : shift = SHIFT3; continue;
                        case 3 : output = SPACE; break;
                        default :
                            if (4 <= c && c <= 13) output = 44 + c;
                            else if (14 <= c) output = 83 + c;
                    }
                } else if (shift == SHIFT1) {
                    output = c; 
                    shift = BASIC; 
                } else if (shift == SHIFT2) {
                    if (c <= 14)                output = 33 + c;
                    else if (c <= 21)           output = 43 + c;
                    else if (c <= 26)           output = 69 + c;
                    else  switch (c) {
                            case 27 :           output = GS; break; // FNC1
                            case 30: upperShift = true; break;
                        }
                    shift = BASIC; 
                } else {     // Shift 3
                    if (1 <= c && c <= 26) output = 64 + c;
                    else                        output = 96 + c;
                    shift = BASIC;
                }
                
                if (output >= 0) {
                    if (upperShift) {
                        decodedString.append((char)(output + 128));
                        upperShift = false;
                    } else decodedString.append((char)output);
                }
            }
        }
        
    } // decodeText
    
    
    /**
     * Decoder of the X12 byte stream.
     * 
     * @throws  DataMatrixDecodingException
     */ 
    private void decodeX12() throws DataMatrixDecodingException {
        
        int[] values = new int[3];
        
        while (status == SCHEME_X12) {
        
            // Decode 16-bit pattern into three X12 values
            int c1 = getNextCodeword();
            
            if (c1 == 254) {
                if (status != NO_MORE_CHARACTERS) {
                    status = SCHEME_ASCII;
                }
                break;
            }
            if (status == NO_MORE_CHARACTERS) {
                this.encodedPointer--;
                status = SCHEME_ASCII;
                break;
            }
            
            int c2 = getNextCodeword();
            int c = 256 * c1 + c2 - 1;
            values[0] = c / 1600;
            values[1] = (c % 1600) / 40;
            values[2] = c % 40;
            
            for (int i = 0; i < 3; i++) {
                c = values[i];
                int output = -1;
                
                switch (c) {
                            case 0 : output = CR; break;
                            case 1 : output = 42; break;   // '*'
                            case 2 : output = 62; break;   // '>'
                            case 3 : output = SPACE; break;
                            default :
                                if (4 <= c && c <= 13) output = 44 + c; // output '0' .. '9'
                                else if (14 <= c) output = 51 + c;      // output 'A' .. 'Z'
                }
                
                if (output >= 0) {
                    decodedString.append((char)output);
                }
            }
        }
        
    } // decodeX12
    
    
    /**
     * Decoder of the EDIFACT byte stream.
     * 
     * @throws  DataMatrixDecodingException
     */ 
    private void decodeEDIFACT() throws DataMatrixDecodingException {
        
        int bitsLeft = 2;  // right shift of the current codeword for the next 6-bit value
        int carryOver = 0;
        int c=0;
        
        while (SCHEME_EDIFACT == status || (status == NO_MORE_CHARACTERS && bitsLeft == 0)) { 
            
            // Check if we have enough bytes left (including current)
            if (bitsLeft == 2 && encodedBytes.length - encodedPointer < 3) {
                status = SCHEME_ASCII;
                break;
            }
            // Three codewords hold four 6-bit EDIFACT values.
            if (bitsLeft > 0) {
                c = getNextCodeword();
            } 
            
            int edi = ((c >> bitsLeft) + carryOver) & 0x3F;
            carryOver = ((c & ((1 << bitsLeft) - 1)) << (6 - bitsLeft));
                       
            if (edi != 0x1F) {
                if (edi >= 0x20) {
                    decodedString.append((char)edi);
                } else {
                    decodedString.append((char)(edi + 64));
                }
            } else  {     // Unlatch character found
                if (status != NO_MORE_CHARACTERS) {
                    status = SCHEME_ASCII; 
                } 
                break; 
            }
            bitsLeft = (bitsLeft + 2) % 8;
            
            if (bitsLeft == 0) {
                carryOver = 0;
            }
   
        } // while
        
    } // decodeEDIFACT
    
    
    /**
     * Decoder of the BASE256 byte stream.
     * 
     * @throws  DataMatrixDecodingException
     */ 
    private void decodeBase256() throws DataMatrixDecodingException {
        
        int codewordPosition;
        int fieldLength;
        int index;
        
        // Decode length field
        codewordPosition = encodedPointer + 1;
        int c1 = unrandomizingState255(getNextCodeword(), codewordPosition);
        
        // A length of 0 means that the field runs to the end of the symbol.
        if (c1 == 0) {
            fieldLength = encodedBytes.length - encodedPointer;
        } else if (c1 < 250) {
            fieldLength = c1;
        } else {
            codewordPosition = encodedPointer + 1;
            int c2 = unrandomizingState255(getNextCodeword(), codewordPosition);
            fieldLength = (c1 - 249) * 250 + c2;
        }
        
        // Decode encoded bytes
        byte[] bytes = new byte[fieldLength];
        for (index = 0; index < fieldLength; index++) {
            codewordPosition = encodedPointer + 1;
            int c = unrandomizingState255(getNextCodeword(), codewordPosition);
            decodedString.append((char)c);
            bytes[index] = (byte)c;
        }
        byteSegments.add(bytes);
        status = SCHEME_ASCII;
        
    } // decodeBase256
    
    /**
     * 255-state codeword unrandomizing algorithm to produce the unrandomized codeword.
     * 
     * @param   codeword    randomized codeword
     * @param   codewordPosition 1-based position of the codeword
     * 
     * @return  Unrandomized codeword
     */
    private int unrandomizingState255(int codeword, int codewordPosition) {
        
        int prn = 149 * codewordPosition % 255 + 1;
        int result = codeword - prn;
        
        if (result < 0) {
            result += 0x100;
        }
        
        return( result );
        
    } // unrandomizingState255
    
    
    /**
     * Returns the next codeword from the encoded byte stream.
     * 
     * @throws  DataMatrixDecodingException
     * 
     * @return  current codeword read out from the encoded byte stream
     */ 
    private int getNextCodeword() throws DataMatrixDecodingException {
        
        if (this.encodedPointer >= this.encodedBytes.length) {
            throw new DataMatrixDecodingException("Unexpected end of encoded byte stream. ");
        } 
       
        int current = this.encodedBytes[this.encodedPointer++];
        
        // Stop at the end of the stream or before a pad char in ASCII mode
        if (this.encodedPointer >= this.encodedBytes.length) {
            status = NO_MORE_CHARACTERS;
        } else {
            if (status == SCHEME_ASCII) {
                if (encodedBytes[encodedPointer] == PAD_CHAR) {
                    status = NO_MORE_CHARACTERS;    // Ignore rest of codeword stream
                }
            }
        }
        
        return(current);
        
    } // getNextCodeword
    

    /**
     * Returns the vector containing byte segments.
     * 
     * @return  vector containing byte segments
     */
    public Vector getByteSegments()
    {
      return byteSegments;
    } // getByteSegments
    
} // Encodation
