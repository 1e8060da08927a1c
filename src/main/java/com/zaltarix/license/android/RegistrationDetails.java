package com.zaltarix.license.android;

import com.zaltarix.util.LongBase64Converter;

import java.io.Serializable;
import java.text.ParseException;

/**
 * A class containing the details about a product for a {@link AndroidRegistration}.
 */
public class RegistrationDetails implements Serializable
{
	private static final long serialVersionUID = 8474585209518975104L;

	/**
	 * An enumeration of products supported by the license system. 
	 */
	protected enum Product {
		
		/**
		 * The ids are sent to the server as the product id, so they must stay fixed.
		 */
		IXMAT((byte)0x01), IXGYRO((byte)0x02), IXMETER((byte)0x03);
		
		private final byte id;
		
		private Product(byte id) {
			this.id = id;
		}
		
		public byte getId() {
			return id;
		}
	}
	
	protected enum KeyConverter {
		HASHED {
			boolean isValidLength(String str) { 
				return true; 
			}
			long convert(String str) { 
				// Any string is accepted, and its 32-bit hashCode is widened to a long.
				return str.hashCode(); 
			}
		}, BASEXX {
			boolean isValidLength(String str) { 
				// BASEXX keys are 11 to 16 characters long. Those longer than 11 are parsed as
				// hex, and 11-character keys are Base64-decoded.
				return str.length() <= 16 && str.length() >= 11; 
			}
			long convert(String str) throws ParseException {
				try {
					if (str.length() > 11)
						return Long.parseLong(str,16);
				} catch (NumberFormatException e) {
					// A non-hex key of length 12 to 16 is reported as a ParseException at offset
					// 1.
					throw new ParseException(e.getMessage(), 1);
				}
				return LongBase64Converter.convert(str);
			}
		};
		
		abstract boolean isValidLength(String str);
		abstract long convert(String str) throws ParseException;
	};
	
	/** One of the supported products */
	public final Product product;
	
	/** The key converter used */
	public final KeyConverter keyConverter;
	
	/**
	 * Creates a RegistrationDetails object for the specific product.  
	 * 
	 * @param product the product for which the registration must be performed
	 * @param kconv a converter to convert your key into a long
	 */
	public RegistrationDetails(Product product, KeyConverter kconv) {
		this.product = product;
		this.keyConverter = kconv;
	}

}
