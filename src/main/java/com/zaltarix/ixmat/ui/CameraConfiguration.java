/*
 * Mutable settings bean for a camera view, grouping auto-capture, focus, optional hardware
 * settings, a finder type byte and an auto-close flag. Hardware settings use wrapper types so that
 * null can mean unset, and the zoom and sensitivity setters treat -1 as a request to clear. The
 * no-argument constructor supplies defaults by delegating to the full constructor, and clone
 * rebuilds a copy through the setters.
 */
package com.zaltarix.ixmat.ui;

public class CameraConfiguration {
    //BEGIN:AutoCaptureMode
    /**
     * General switch to enable and disable the automatic barcode detection mode.
     */
    private boolean autoCaptureModeEnabled=false;
    
    /** Maximum number of automatic capture attempts. */
    private int autoCaptureMaxAttempts=4;
    //END:AutoCaptureMode
    
    //BEGIN:AutoFocus
    private boolean autoFocusEnabled=false;
    private int focus=0;
    //END:AutoFocus

    
    //BEGIN: HardwareConfig
    private Boolean macroModeEnabled=null;
    private Boolean documentModeEnabled=null;
    private Integer opticalZoom=null;
    private Integer digitalZoom=null;
    private Integer sensitivity=null;
    private String lightMetering=null;
    private Boolean flashlightEnabled=null;
	/**
	 * One of the values defined in {@link FinderType}
	 */
	private byte finderType=0;
    //END: HardwareConfig
	
    private boolean autoClose=true;
	

	/**
	 * Both the field initializer and the no-argument constructor make auto close default to true.
	 */
	public boolean isAutoClose() {
		return autoClose;
	}
	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}
	
    /**
     * Assigns every argument directly without checks, so unlike the setters it keeps -1 for zoom
     * or sensitivity and accepts any attempt count or finder type byte.
     */
    public CameraConfiguration(boolean autoCaptureMode,
    					int autoCaptureMaxAttempts,
    					boolean autoFocus,
    					int focus,
    					Boolean macroMode,
    					Boolean documentMode,
    					Integer opticalZoom,
    					Integer digitalZoom,
    					Integer sensitivity,
    					String lightMetering,
    					Boolean flashlightEnabled,
    					byte finderType,
    					boolean autoClose) {
    	this.autoCaptureModeEnabled=autoCaptureMode;
        this.autoCaptureMaxAttempts = autoCaptureMaxAttempts;
    	
    	this.autoFocusEnabled=autoFocus;
    	this.focus=focus;
    	
    	this.macroModeEnabled=macroMode;
    	this.documentModeEnabled=documentMode;
    	this.opticalZoom=opticalZoom;
    	this.digitalZoom=digitalZoom;
    	this.lightMetering=lightMetering;
    	this.finderType=finderType;
    	this.flashlightEnabled=flashlightEnabled;
    	this.sensitivity=sensitivity;
    	this.autoClose=autoClose;
    }
    
    /**
     * Field initializers run first but are overwritten by this list, so the effective defaults
     * come from here; for example isAutoFocusEnabled returns true on a fresh instance even though
     * its field initializer says false.
     */
    public CameraConfiguration() {
        this(
        		false, 				//auto capture mode
        		4, 					//max. number of auto capture attempts
        		true, 				//auto focus enabled
        		0, 					//focus distance
        		null, 				//macro mode
        		null, 				//document mode
        		null, 				//optical zoom
        		null, 				//digital zoom
        		null, 				//sensitivity
        		null, 				//light metering
        		null, 				//flash light enabled
        		FinderType.NONE,  //finder type
        		true 				//auto close
        );
    }
    
    //BEGIN:AutoCaptureMode
    public boolean isAutoCaptureModeEnabled() {
        return autoCaptureModeEnabled;
    }
    
    /**
     * Sets whether the camera should try to detect symbols without any user interaction.
     * @param autoCaptureModeEnabled
     */
    public void setAutoCaptureModeEnabled(boolean autoCaptureModeEnabled) {
        this.autoCaptureModeEnabled = autoCaptureModeEnabled;
    }

    public int getAutoCaptureMaxAttempts() {
        return autoCaptureMaxAttempts;
    }
    
    /**
     * Sets the maximum number of automatic capture attempts.
     * @param autoCaptureMaxAttempts
     */
    public void setAutoCaptureMaxAttempts(int autoCaptureMaxAttempts) {
        // Stored without range checks, so zero or negative counts are kept as given.
        this.autoCaptureMaxAttempts = autoCaptureMaxAttempts;
    }
    //END:AutoCaptureMode
    
    //BEGIN:AutoFocus
    public boolean isAutoFocusEnabled() {
        return autoFocusEnabled;
    }
    
    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }
    
    /**
     * Returns the focus distance, used when <code>autoFocusEnabled</code> is <code>false</code>.
     */
    public int getFocus() {
        return focus;
    }
    
    public void setFocus(int focus) {
        this.focus = focus;
    }
    //END:AutoFocus
    
    //BEGIN:HardwareConfig
    public Boolean isMacroModeEnabled() {
		return macroModeEnabled;
	}
	public void setMacroModeEnabled(Boolean macroModeEnabled) {
		this.macroModeEnabled = macroModeEnabled;
	}
	public Boolean isDocumentModeEnabled() {
		return documentModeEnabled;
	}
	public void setDocumentModeEnabled(Boolean documentModeEnabled) {
		this.documentModeEnabled = documentModeEnabled;
	}
	public Integer getOpticalZoom() {
		return opticalZoom;
	}
	/**
	 * Any other value, including null or -2, is stored unchanged; for example setOpticalZoom(new
	 * Integer(-1)) makes getOpticalZoom return null.
	 */
	public void setOpticalZoom(Integer opticalZoom) {
		// -1 clears the value
		if (opticalZoom!=null && opticalZoom.intValue()==-1) {
			this.opticalZoom=null;
		} else {
			this.opticalZoom = opticalZoom;
		}
	}
	public Integer getDigitalZoom() {
		return digitalZoom;
	}
	/**
	 * Same rule as optical zoom: only exactly -1 maps to null.
	 */
	public void setDigitalZoom(Integer digitalZoom) {
		// -1 clears the value
		if (digitalZoom!=null && digitalZoom.intValue()==-1) {
			this.digitalZoom=null;
		} else {
			this.digitalZoom = digitalZoom;
		}
	}
	public Integer getSensitivity() {
		return sensitivity;
	}
	/**
	 * Follows the zoom rule, so a sensitivity of -1 can never be held through this setter.
	 */
	public void setSensitivity(Integer sensitivity) {
		// -1 clears the value
		if (sensitivity!=null && sensitivity.intValue()==-1) {
			this.sensitivity=null;
		} else {
			this.sensitivity = sensitivity;
		}
	}
	public String getLightMetering() {
		return lightMetering;
	}
	/**
	 * Unlike the numeric settings there is no clearing sentinel; passing null is the only way to
	 * unset it.
	 */
	public void setLightMetering(String lightMetering) {
		this.lightMetering = lightMetering;
	}
	public Boolean isFlashlightEnabled() {
		return flashlightEnabled;
	}
	public void setFlashlightEnabled(Boolean flashlightEnabled) {
		this.flashlightEnabled = flashlightEnabled;
	}
	//END:HardwareConfig
	public byte getFinderType() {
		return finderType;
	}
	/**
	 * The byte is not checked against the FinderType constants.
	 */
	public void setFinderType(byte finderType) {
		this.finderType = finderType;
	}
	/**
	 * Starts from default values and overwrites each of the thirteen fields through its setter,
	 * without Object.clone, so no CloneNotSupportedException can arise; since every field is a
	 * primitive, Boolean, Integer or String, the copy shares no mutable state.
	 */
	public Object clone() {
        CameraConfiguration cloned = new CameraConfiguration();
        cloned.setAutoCaptureModeEnabled(autoCaptureModeEnabled);
        cloned.setAutoCaptureMaxAttempts(autoCaptureMaxAttempts);
        cloned.setAutoFocusEnabled(autoFocusEnabled);
        cloned.setFocus(focus);
        cloned.setDocumentModeEnabled(documentModeEnabled);
        cloned.setMacroModeEnabled(macroModeEnabled);
        // Routing through the setter means a -1 zoom stored by the full constructor arrives as
        // null in the copy.
        cloned.setOpticalZoom(opticalZoom);
        cloned.setDigitalZoom(digitalZoom);
        cloned.setLightMetering(lightMetering);
        cloned.setFinderType(finderType);
        cloned.setFlashlightEnabled(flashlightEnabled);
        cloned.setSensitivity(sensitivity);
        cloned.setAutoClose(autoClose);
        return cloned;
    }
}
