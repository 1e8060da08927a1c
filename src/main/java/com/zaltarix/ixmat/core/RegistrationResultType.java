package com.zaltarix.ixmat.core;

/** 
 * Status info about the result of a
 * register operation.
 * <br><br><i><b>Note:</b> This API belongs to the Symbol SDK (ISS), an interface library for setting up symbol decoder systems on mobile devices.</i>
 * 
 * @see com.zaltarix.ixmat.core.IParameter
 * @see RegistrationListener
 */
public final class RegistrationResultType
{
	/**
	 * This is a new license. 
	 */
	public static final byte T_NEW=1;

	/**
	 * This is a license that was already in use before. 
	 */
	public static final byte T_OLD=2;

	/**
	 * Something in the registration process went wrong.
	 */
	public static final byte T_ERR=-1;

	/**
	 * Something went wrong with the Symbol Server's time.
	 */
	public static final byte T_ERR_TIME=-2;

	/**
	 * Authentication failed.
	 */
	public static final byte T_ERR_AUTH=-3;

	/**
	 * A protocol error occured.
	 */
	public static final byte T_ERR_PROT=-4;

	/**
	 * A connection error occured.
	 */
	public static final byte T_ERR_CONN=-5;

	/**
	 * A security error occured.
	 */
	public static final byte T_ERR_SEC =-6;

	/**
	 * The license wasn't configured properly.
	 */
	public static final byte T_ERR_ID =-7;

	/**
	 * The private constructor keeps this a holder of constants; values 1 and 2 mean success, all
	 * negative values mean an error.
	 */
	private RegistrationResultType()
	{}
}
