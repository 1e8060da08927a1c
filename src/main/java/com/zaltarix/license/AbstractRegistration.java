package com.zaltarix.license;

import com.zaltarix.license.server.IResultCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;

/**
 * Base class for registering products at the license server.
 */
public abstract class AbstractRegistration implements IRegistration {

    /**Public exponent of the server's public key**/
    protected static final String PUBLIC_EXPONENT_STR = "65537";
    /**
     * Version of the answer structure.
     */
    private static final byte VERSION = 0x02;
    /**
     * Modulus of the server's public key.
     */
    protected static final String MODULUS_STR = 
        "112580873783988174979279835151928941172634353803696890680343679455571374534793538698424637848004740317305416517807280079896071308572547627998950109603832702915330352133324806903333936122241682411674314037497699609692219663428529774230154358299791531984036554021438150951631997641721596490492189409485571592533";
    
    /**
     * Volatile because the registration thread reads it while other threads may set or clear it.
     */
    private volatile RegistrationListener listener;
    private int state;
    private RegistrationThread thread;
    /**
     * A single shared buffer, reset for each request, so generateRequest must not run on two
     * threads at once.
     */
    private final ByteArrayOutputStream baos=new ByteArrayOutputStream();
    private final DataOutputStream dos=new DataOutputStream(baos);
    private HashMap licenses=new HashMap(); 
    
    /**
     * @see IRegistration
     */
    public boolean
    //BEGIN:NoKey
    registerForeignAccess(String productName, RegistrationListener listener) {
        // Foreign access registers by product name, using the package license type.
        return register(productName, listener, LICENSE_TYPE_PACKAGE);
    }
    //END:NoKey
    
    /**
     * @see IRegistration
     */
    public boolean registerProduct(String licenseKey, RegistrationListener listener) {
        return register(licenseKey, listener, LICENSE_TYPE_KEY);
    }
    
    /**
     * Helper method for <code>registerForeignAccess</code> and <code>registerProduct</code>.
     * Starts the registration in a background thread.
     * 
     * @param licenseKey registration key
     * @param listener listener to be called when the registration is finished
     * @param licenseType <code>LICENSE_TYPE_PACKAGE</code> or <code>LICENSE_TYPE_KEY</code>
     * @return <code>true</code> if the registration process was successfully started, <code>false</code> otherwise.
     * 
     * @see IRegistration#registerForeignAccess(String, RegistrationListener)
     * @see IRegistration#registerProduct(String, RegistrationListener)
     */
    private boolean register(String licenseKey, RegistrationListener listener, byte licenseType) {
    	// Only one registration runs at a time; a second call is refused instead of queued.
    	if(isRegistrationInProgress()) {
    		return false;
    	}
    	setRegistrationListener(listener);
    	thread=new RegistrationThread(licenseKey, licenseType);
    	thread.start();
    	return true;
    }
    
    public boolean isRegistrationInProgress() {
    	return thread!=null && thread.isAlive();
    }
    
    /**
     * Registers a <code>listener</code> which is informed about state changes
     * and the end of the registration.
     * @param listener Listener to be notified
     */
    public void setRegistrationListener(RegistrationListener listener) {
    	// A listener attached mid-run is told the current state at once, so it does not miss
    	// earlier progress.
    	this.listener = listener;
    	if(isRegistrationInProgress()) {
    		informListener(state);
    	}
    }
    
    /**
     * Clears the shared listener field, so a running thread finishes without a callback.
     */
    public void removeRegistrationListener() {
    	if(thread!=null) {
    		thread.removeRegistrationListener();
    	}
    }
    
    /**
     * Sends your <code>associationKey</code> to the license server.
     * @param associationKey the license key or product name
     * @param licenseType
     * @return the registration result
     * 
     * @see #registerForeignAccess(String, RegistrationListener)
     * @see #registerProduct(String, RegistrationListener)
     */
    private IResult register(String associationKey, byte licenseType) {
        IResult result;
    	// Status codes used here: -5 for no connection or a send failure, -7 for an unparsable
    	// key, -1 for other errors. State 1 is reported before signing, 3 once the request is
    	// sent.
    	if(!isConnected()) {
            result = new Result((byte) -5, "No active network connection available");
        } else {
            informListener(1);
            byte[] request;
            byte[] signedRequest;
            try {
                request = generateRequest(associationKey, licenseType, getApiType());
                signedRequest = signRequest(request);
            } catch(ParseException pe) {
                return new Result((byte) -7, pe);
            } catch(IOException e) {
                return new Result(e);
            }
            InputStream is;
            try {
                is = sendRequest((byte) 2, signedRequest);
            } catch(IOException e) {
                return new Result((byte) -5, e);
            }
            informListener(3);
            try {
                byte[] serverAnswer = receiveServerAnswer(is);
                // The answer is checked against the unsigned request, the same bytes that are
                // stored and reloaded later.
                result = createRegistrationResult(serverAnswer, request);
                if(result.isError()) {
                    // do nothing
                } else {
                    // may throw IOException...
                    save(licenseType==LICENSE_TYPE_KEY?getProductName():associationKey, serverAnswer, request);
                }
            } catch(IOException e) {
                result = new Result(e);
            } catch(Exception e) {
                result = new Result("Error when talking to the license server", e);
            }
        }
        return result;
    }

    protected abstract boolean isConnected();
    /**
     * The state is recorded even with no listener, so a listener added later can be told it.
     */
    private void informListener(int state) {
    	this.state = state;    	
    	if(listener!=null) {
    		listener.onStateChange(state);
    	}
    }

	/**
     * Sends a signed request to the license server.
     * @param requestType Type of the request
     * @param signedRequest Request data as returned by <code>generateRequest()</code>, signed
     * @return <code>InputStream</code> with the server's response
     * @throws IOException If the connection was dropped
     */
    protected abstract InputStream sendRequest(byte requestType, byte[] signedRequest) throws IOException;
    
    protected abstract byte[] receiveServerAnswer(InputStream is) throws Exception;
    
    /**
     * Only the hash code of the device id string is sent, never the string itself.
     */
    public HashedDeviceId getHashedDeviceId() {
        DeviceId deviceId = getDeviceId();
        return new HashedDeviceId(deviceId.getDeviceId().hashCode(), deviceId.getIdType());
    }
    
    /**
     * Generates a request buffer for a given association key and some other constant information.
     * @param associationKey Access key or license
     * @param licenseType
     * @param apiType
     * @return Byte array holding the request, ready to send to the server
     * @throws IOException if the request could not be generated
     * @throws ParseException If the <code>associationKey</code>'s format was not supported
     */
    protected byte[] generateRequest(final String associationKey, byte licenseType, byte apiType) throws IOException, ParseException {
        // The key is converted first, so a ParseException leaves the buffer untouched.
        long hash = convertKey(associationKey);
        baos.reset();
        HashedDeviceId deviceId = getHashedDeviceId();
        // The field order here is the wire format and must match what the server expects.
        dos.write(deviceId.getIdType());
        dos.writeInt(deviceId.getDeviceIdNumber());
        dos.writeByte(getPlatform());
        dos.writeByte(0);
        dos.writeUTF(getDeviceInformation());
        dos.writeLong(System.currentTimeMillis());
        dos.writeByte(licenseType);
        dos.writeLong(hash);
        dos.writeByte(getProductId());
        dos.writeUTF(getProductVersion());
        dos.writeByte(apiType);
        return baos.toByteArray();
    }
    
    /**
     * Results are cached per product, including invalid ones, so a later registration is not seen
     * here until the cache entry is replaced.
     */
    public ILicense getLicense(String product) {
        ILicense license=(ILicense)licenses.get(product);
        if(license==null) {
            try {
                byte[] serverAnswer=loadServerAnswer(product);
                // No stored answer means the product was never registered; this result is returned
                // without being cached.
                if(serverAnswer==null) {
                	license = License.INVALID_LICENSE;
                	return license;
                }
                byte[] request=loadRequest(product);
                IResult result = createRegistrationResult(serverAnswer, request);
                if(result.isError()) {
                    license = License.INVALID_LICENSE;
                } else {
                    license = result.getLicense();
                }
            } catch(IOException e) {
            	license = License.INVALID_LICENSE;
            }
            licenses.put(product, license);
        }
        return license;
    }
    
    /**
     * A shortcut for <code>getLicense(getProductName())</code>
     */
    public ILicense getProductLicense() {
        return getLicense(getProductName());
    }

    protected IResult createRegistrationResult(byte[] serverAnswer, byte[] request) throws IOException {
        return new Result(serverAnswer, request);
    }

    public int getState() {
        return state;
    }

    protected abstract boolean save(String associationKey, byte[] rawAnswer, byte[] request) throws IOException;
    
    /**
     * Loads the server answer byte array from the device.
     * @param product Name of the product to be validated
     * @return Answer from server as returned in the last registration, or <code>null</code>
     * if library was not yet registered
     * @throws IOException if file could not be loaded
     */
    protected abstract byte[] loadServerAnswer(String product) throws IOException;
    
    /**
     * Loads the request byte array from the device.
     * @param product Name of the product to be validated
     * @return Request as sent in the last registration
     * @throws IOException if file could not be loaded
     */
    protected abstract byte[] loadRequest(String product) throws IOException;

    /**
     * Converts the association key to a long value.
     * @param s The string to be converted to a long
     * @return A long value for the given string
     * @throws ParseException if string was in wrong format
     */
	protected abstract long convertKey(final String s) throws ParseException;
    
	/**
     * Verifies that the answer from the license server is valid for the given request.
     * @param answer RawAnswer as returned by the license server
     * @param request Request bytes
     * @return <code>true</code> if the answer is valid, <code>false</code> otherwise
     */
    protected abstract boolean isSignatureValid(byte[] answer, byte[] request);

    /**
     * Calculates the client hash for the given package name.
     */
    public static long calculatePackageHash(String packageName) {
    	// Only the String hash of the package name is used.
    	return (packageName).hashCode();
    }
    
	protected abstract byte getApiType();
	
	public abstract DeviceId getDeviceId();
	
	public abstract String getDeviceInformation();
	
	protected abstract byte getPlatform();
	
	/**
	 * Returns the product id written into the request.
	 */
	protected abstract byte getProductId();
	
	protected abstract String getProductName();
	
	public abstract String getProductVersion();
	
	/**
	 * Signs the generated request before it is sent.
	 */
	protected abstract byte[] signRequest(byte[] request);

    /**
     * A status above 0 means success. 0 means no answer yet, -3 a bad signature, and other values
     * of 0 or below are errors.
     */
    private class Result implements IResult {
        private final byte type;
		private final ILicense license;
        private Exception e;
        private String errorMessage;

        private Result(byte[] rawAnswer, byte[] request) throws IOException {
            // An empty or missing answer counts as "not yet received", status 0.
            if(rawAnswer==null || rawAnswer.length==0) {
                //file was not yet received
                type=0; 
                license = License.INVALID_LICENSE;
            } else if(rawAnswer[0]>0) {
                if(!isSignatureValid(rawAnswer, request)) {
                    type=-3;
                    license = License.INVALID_LICENSE;
                } else {
                    ByteArrayInputStream bais=new ByteArrayInputStream(rawAnswer);
                    DataInputStream dis=new DataInputStream(bais);
                    type=dis.readByte();
                    if(type>0) {
                        //a positive reply code
                        license = new License(rawAnswer);
                    } else if (type==-1) {
                        license = License.INVALID_LICENSE;
                        // A status of -1 carries a UTF error message after the status byte.
                        errorMessage=dis.readUTF();
                    } else {
                        license = License.INVALID_LICENSE;
                    }
                }
            } else {
                //an error code
                type=rawAnswer[0];
                license = License.INVALID_LICENSE;
            }
        }
        
        private Result(byte type) {
            this.type=type;
            license = License.INVALID_LICENSE;
        }
        
        private Result(byte type, Exception e) {
            this(type);
            this.e = e;
        }
        
        private Result(byte type, String errorMessage) {
        	this(type);
        	this.errorMessage=errorMessage;
		}

		private Result(String errorMessage, Exception e) {
        	this((byte) -1, errorMessage);
        	this.e=e;
        }
        
		private Result(Exception e) {
			this((byte) -1, e);
		}

		public byte getStatusCode() {
            return type;
        }
        
        public Exception getException() {
            // Never null: when nothing is recorded, an exception with an empty message is
            // returned.
            return e!=null?e:(errorMessage!=null?new Exception(errorMessage):new Exception(""));
        }

        public boolean isError() {
            return type<=0;
        }

        public ILicense getLicense() {
            return license;
        }
        
    }

    private static class License implements ILicense, IResultCodes {
        private static final long serialVersionUID = -9175071250822567257L;
        public static final License INVALID_LICENSE=new License();
        private final Long validTill;
        private final Long licenseID;
        
        /**
         * Layout: a status byte, then for positive statuses the end time and the license id as
         * longs.
         */
        public License(byte[] rawAnswer) throws IOException {
            ByteArrayInputStream bais=new ByteArrayInputStream(rawAnswer);
            DataInputStream dis=new DataInputStream(bais);
            byte resultCode=dis.readByte();
            if(resultCode>0) {
                validTill=new Long(dis.readLong());
                licenseID=new Long(dis.readLong());
            } else {
                validTill=null;
                licenseID=null;
            }
        }
        
        private License() {
            validTill=null;
            licenseID=null;
        }
        
        public Long getEndTime() {
            return validTill;
        }
        
        public Long getLicenseID() {
            return licenseID;
        }

        public byte getValidity() {
            // Without an end time the validity is UNKNOWN; otherwise it is compared with the
            // current clock at each call.
            return validTill==null?ILicense.UNKNOWN:(validTill.longValue()>System.currentTimeMillis()?
                    ILicense.VALID:ILicense.EXPIRED);
        }
    }
    
    private class RegistrationThread extends Thread {
    	final AbstractRegistration registration = AbstractRegistration.this;
    	
    	private final String licenseKey;
    	private final byte licenseType;
    	
    	public RegistrationThread(String licenseKey, byte licenseType) {
    		super("Registration thread");
    		this.licenseKey = licenseKey;
    		this.licenseType = licenseType;
    	}
    	public void run() {
    		// The result is delivered to whatever listener is set when the run ends, not the one
    		// present at the start.
    		IResult result=register(licenseKey, licenseType);
    		if(registration.listener!=null) {
    			registration.listener.onRegistrationFinished(result);
    		}
    	}
    	public void removeRegistrationListener() {
    		registration.listener=null;
    	}
	}
}
