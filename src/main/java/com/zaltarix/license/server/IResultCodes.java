/*
 * Defines byte-sized result codes as interface constants: zero and the positive values 1 and 2 are
 * status results, while the eleven negative values from -1 down to -11 report failures.
 */
package com.zaltarix.license.server;

public interface IResultCodes {

	final static byte T_UNDEFINED = 0;

	final static byte T_NEW = 1;

	final static byte T_OLD = 2;

	// Errorcodes send from server if somehting did not work out fine
	final static byte T_ERR = (byte) -1;

	final static byte T_ERR_TIME = (byte) -2;

	final static byte T_ERR_AUTH = (byte) -3;

	final static byte T_ERR_PROT = (byte) -4;
	
	final static byte T_ERR_CONN = (byte) -5;
	
	final static byte T_ERR_SEC = (byte) -6;
	
	final static byte T_ERR_ID = (byte) -7;
	
	final static byte T_ERR_PROD = (byte) -8;
	
	final static byte T_ERR_PLAT = (byte) -9;
	
	final static byte T_ERR_CAP = (byte) -10;
	
	final static byte T_ERR_API = (byte) -11;

}
