package com.zaltarix.license;

/**
 * Server endpoint and the byte codes written into registration requests for api, platform, product
 * and license type.
 */
public interface IRegistration {
	public static final String SERVER_ADDRESS="license.vendor.example";
	public static final int SERVER_PORT = 40500;

	public static final byte API_LOW=0;
	public static final byte API_HIGH=1;
	public static final byte PF_J2ME=1;
	public static final byte PF_BB=2;
	public static final byte PF_WM=3;
	public static final byte PF_WP=4;
	public static final byte PF_ANDROID=5;
	public static final byte PF_IOS=6;
	public static final byte PRODUCT_ID_IXMAT=1;
	public static final byte PRODUCT_ID_IXGYRO=2;
	public static final byte PRODUCT_ID_IXMETER=3;
	public static final byte LICENSE_TYPE_PROVIDER=1;
	public static final byte LICENSE_TYPE_KEY=2;
	public static final byte LICENSE_TYPE_PACKAGE=3;
	
	public static final byte LOCATION_TYPE_DEVICE_INFO=0;
	
	/**
	 * Starts a registration for accessing the product through a provider package.
	 * 
	 * @param packageName
	 *            Provider's package name
	 * @param listener
	 *            A listener to report the registration state
	 * @return <code>true</code> if registration was successfully started, <code>false</code> if already running
	 */
	public boolean registerForeignAccess(String packageName, RegistrationListener listener);

	/**
	 * Starts a registration of the product with a license key.
	 * 
	 * @param associationKey
	 *            the license key available for this product
	 * @param listener
	 *            registers a listener to get notified when the
	 *            registration completed
	 * @return <code>true</code> if registration was successfully started, <code>false</code> if already running
	 */
	public boolean registerProduct(String associationKey, RegistrationListener listener);

	/**
	 * Provides licensing information for the provided product name.
	 * @param symbolDecoderProviderPackageName the product name
	 * @return the license
	 */
	public ILicense getLicense(String symbolDecoderProviderPackageName);
	
	/**
	 * Provides licensing information for the current product.
	 * @return the license
	 */
	public ILicense getProductLicense();

}
