/*
 * Supplies the Android-specific pieces that AbstractRegistration relies on: the device id and
 * description, the product and platform bytes, the socket exchange with the license server,
 * app-private storage of each request and answer, and the RSA steps on both. sendRequest writes
 * one protocol-version byte followed by the request bytes, then hands back the socket's input
 * stream for receiveServerAnswer to read. isSignatureValid accepts an answer only when the
 * signature block inside it decrypts to exactly the request bytes. save and the two load methods
 * pair their files by keyId, so the same key must be used to read back what was stored.
 */
package com.zaltarix.license.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaltarix.license.AbstractRegistration;
import com.zaltarix.license.DeviceId;
import com.zaltarix.util.RSACrypt;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;

import javax.crypto.BadPaddingException;

public class AndroidRegistration extends AbstractRegistration {

	private static final String ANSWER_SUFFIX = ".iaf";

	private static final String REQUEST_SUFFIX = ".irf";

	/**
	 * Number of answer bytes, counted from SIGNATURE_OFFSET, that are handed to
	 * RSACrypt.signDecrypt as the signature block.
	 */
	private static final int SIGNATURE_LENGTH = 128;

	/**
	 * Index in the server answer where the signature block starts; answers shorter than this are
	 * rejected before any decryption.
	 */
	private static final int SIGNATURE_OFFSET = 17;

	private static final String TAG = AndroidRegistration.class.getSimpleName();

	/**
	 * RSA modulus and exponent shared by signRequest and isSignatureValid; the same pair
	 * transforms outgoing requests and checks incoming answers.
	 */
	final static BigInteger MODULUS = new BigInteger("112580873783988174979279835151928941172634353803696890680343679455571374534793538698424637848004740317305416517807280079896071308572547627998950109603832702915330352133324806903333936122241682411674314037497699609692219663428529774230154358299791531984036554021438150951631997641721596490492189409485571592533",10);
	final static BigInteger PUBLIC_EXPONENT = new BigInteger("65537",10);

	private final Context context;

	/**
	 * Supplies the product id byte and the key converter used by getProductId and convertKey.
	 */
	private final RegistrationDetails details;

	public AndroidRegistration(Context context, RegistrationDetails rdetails) {
		this.context = context;
		this.details = rdetails;
	}

	@Override
	public DeviceId getDeviceId() {
		Log.d(TAG, "Retrieving device id");
		// 1: telephony device id, 4: serial number, 5: Android id
		byte type = 1;

		String devId = null;
		TelephonyManager tm = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
			devId = tm.getDeviceId();
		// Each source is tried in turn and type records which one produced the value. For example,
		// a device with no telephony id but a serial property ends with type 4.
		if (devId == null) {
			type = 4;
			devId = SystemProperties.get("ro.serialno", null);
		}
		if (devId == null) {
			type = 5;
			devId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		Log.d(TAG, "Got device id "+devId+" of type "+type);
		return new DeviceId(devId, type);
	}

	@Override
	protected byte getPlatform() {
		return 5;
	}

	@Override
	protected InputStream sendRequest(byte protocolVersion, byte[] request)
	throws IOException {
		Log.d(TAG, "Connecting to license.example:40500");
		// A new socket is opened for each request. It stays open here because its input stream is
		// returned for reading the answer.
		Socket soc = new Socket("license.example", 40500);
		OutputStream os = soc.getOutputStream();
		// The version byte goes ahead of the request, and flush pushes both out before the caller
		// starts reading.
		os.write(protocolVersion);
		os.write(request);
		os.flush();
		return soc.getInputStream();
	}

	@Override
	protected byte[] receiveServerAnswer(InputStream is)
	throws Exception {
		Log.d(TAG, "Receiving server answer");
		// The single read blocks until the server starts replying. The buffer is then sized from
		// what available() reports as already buffered, so the result holds the first byte plus
		// those bytes.
		Byte bb = (byte) is.read();
		byte[] result = new byte[is.available()+1];
		result[0] = bb;
		is.read(result, 1, result.length - 1);
		Log.d(TAG, "Got server answer of length "+result.length);
		return result;
	}

	@Override
	protected boolean save(String keyId, byte[] serverAnswer,
			byte[] request) throws IOException {
		FileOutputStream fos = null;
		try {
			Log.d(TAG, "Saving server answer to "+keyId+ANSWER_SUFFIX);
			// Answer and request are stored side by side in app-private files named keyId plus
			// .iaf and .irf, so the loaders can rebuild the pair later. A missing-file error
			// returns false, and other IO errors propagate.
			fos = context.openFileOutput(keyId + ANSWER_SUFFIX, Context.MODE_PRIVATE);
			fos.write(serverAnswer);
			fos.close();

			Log.d(TAG, "Saving client request to "+keyId+REQUEST_SUFFIX);
			fos = context.openFileOutput(keyId + REQUEST_SUFFIX, Context.MODE_PRIVATE);
			fos.write(request);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Could not write license to file", e);
			return false;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return true;
	}

	@Override
	protected byte[] loadServerAnswer(String keyId) throws IOException {
		return load(keyId+ANSWER_SUFFIX);
	}

	@Override
	protected byte[] loadRequest(String keyId) throws IOException {
		return load(keyId+REQUEST_SUFFIX);
	}

	private byte[] load(String filename)
	throws IOException {
		Log.d(TAG, "Loading " + filename);
		byte[] result = null;
		try {
			FileInputStream fis = context.openFileInput(filename);
			// The buffer is sized from available(), which for a local file is its remaining
			// length. A missing file yields null rather than an exception, so a null result means
			// nothing was stored under that name.
			result = new byte[fis.available()];
			fis.read(result);
		} catch (FileNotFoundException e) {
			Log.i(TAG, "No server answer yet saved");
		}
		return result;
	}

	@Override
	public String getDeviceInformation() {
		// Joins brand and model with a bar; for example, brand X and model Y give X|Y.
		return Build.BRAND+"|"+Build.MODEL;
	}

	@Override
	public String getProductVersion() {
		// Stays an empty string if the package lookup fails.
		String pv = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pv = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error retrieving product version", e);
		}
		return pv;
	}

	@Override
	protected byte[] signRequest(byte[] request) {
		Log.d(TAG, "Signing request with "+request.length+ " bytes");
		try {
			// Returns the transformed request, or null when RSACrypt rejects the key.
			return RSACrypt.crypt( request, MODULUS, PUBLIC_EXPONENT );
		} catch (InvalidKeyException e) {
			Log.e(TAG, "Could not sign the request", e);
		} catch (InvalidKeySpecException e) {
			Log.e(TAG, "Could not sign the request", e);
		}
		return null;
	}

	@Override
	protected boolean isSignatureValid(byte[] serverAnswer,
			byte[] request) {
		// Rejects answers too short to reach the signature offset, and empty requests; for
		// example, a 10-byte answer returns false here.
		if (serverAnswer.length < SIGNATURE_OFFSET || request.length == 0)
			return false;
		Log.d(TAG, "Checking server answer");
		try {
			// The decrypted block must match the stored request both in length and in every byte
			// for the answer to count as valid.
			byte[] result = RSACrypt.signDecrypt(serverAnswer, SIGNATURE_OFFSET, SIGNATURE_LENGTH, MODULUS, PUBLIC_EXPONENT );

			if (result.length != request.length)
				return false;

			for (int i=0; i<result.length; i++) {
				if (result[i] != request[i]) {
					Log.d(TAG, "Signature of server answer is not valid at "+i);
					return false;
				}
			}
			return true;

		} catch (InvalidKeyException e) {
			Log.e(TAG, "Invalid key", e);
		} catch (BadPaddingException e) {
			Log.e(TAG, "Bad padding", e);
		} catch (java.security.spec.InvalidKeySpecException e) {
			Log.e(TAG, "Invalif key spec", e);
		}

		// Any key or padding failure counts as an invalid signature.
		return false;
	}

	@Override
	protected boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports false when there is no active network or it is not yet connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			Log.d(TAG, "No active connection available");
			return false;
		}
		return true;
	}

	@Override
	protected byte getApiType() {
		return 1;
	}

	@Override
	protected byte getProductId() {
		return details.product.getId();
	}

	@Override
	protected long convertKey(String licenseKey) throws ParseException {
		// Conversion depends on the chosen KeyConverter, and a ParseException from it propagates
		// to the caller.
		return details.keyConverter.convert(licenseKey);
	}

	public RegistrationDetails getDetails() {
		return details;
	}

	@Override
	protected String getProductName() {
		return context.getPackageName();
	}
}
