package com.zallador.jopaz.license;

import com.zallador.jopaz.jni.DynamicCall;
import com.zallador.jopaz.jni.JPZParameterDescriptor;

import java.util.ArrayList;

/**
 * License check on z/OS, done by the native module JPZLICCK.
 */
public class JopazLicenseZOS {

	private static final String JPZLICCK = "JPZLICCK";

	private boolean hasLicense;
	private String errorMessage = "";
	/**
	 * Stays -1, and hasLicense false, until check has run.
	 */
	private int zosReturnCode = -1;

	/**
	 * Calls the z/OS license check and keeps its return code
	 */
	public void check()
	{
		DynamicCall dynamicCall = new DynamicCall();
		// No parameters are passed; only the return code counts. The long is narrowed to int.
		zosReturnCode = (int) dynamicCall.call(JPZLICCK, new ArrayList<JPZParameterDescriptor>());
		hasLicense = zosReturnCode == 0;
		// The message is empty only for return code 0, and otherwise carries the code.
		errorMessage = hasLicense ? "" : "The z/OS license check failed with return code " + zosReturnCode;
	}

	public boolean hasLicense() {
		return hasLicense;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getZOSReturnCode() {
		return zosReturnCode;
	}
}
