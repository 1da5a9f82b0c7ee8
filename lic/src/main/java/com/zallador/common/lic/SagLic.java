/*
 * Reads license certificates, given either as a file path or as the certificate text itself, and
 * answers questions about their contents by throwing SagLicException with one of the LIC_ codes
 * when a check fails. Every lookup goes through LICreadParameter, which loads the text, verifies
 * the embedded key with LICcheckSignature and then extracts a tag's value from inside a named
 * Component element. The key is the digest from SagLicMd5 over the hashable characters of the
 * certificate with its 32-character key field blanked, written as uppercase hex after the
 * <LicenseKey> tag, so getSignedCertificate both produces and verifies keys. A relative "N days"
 * expiration is turned into a fixed date by rewriting and re-signing the license file, so that
 * path needs a file path rather than text. The class holds no instance state, so its public checks
 * can be called in any order.
 */
package com.zallador.common.lic;

import com.zallador.common.lic.utilities.SagUtilitiesDates;
import com.zallador.common.lic.utilities.SagUtilitiesStrings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class SagLic {
    private static String rcsId = "@(#)$Id$";

    // Error Codes
    public static final int LIC_OK = 0;
    /**
     * Codes carried by SagLicException; getExpirationDate and getDaysUntilExpirationDate branch on
     * getErrorCode() against LIC_EXPIRED, and the other codes only travel to the caller.
     */
    public static final int LIC_FILENOTFOUND = 1;
    public static final int LIC_NOKEY = 2;
    public static final int LIC_KEYINVALID = 3;
    public static final int LIC_PARAMNOTFOUND = 4;
    public static final int LIC_COMPONENTNOTFOUND = 5;
    public static final int LIC_MISSINGPARAMS = 6;
    public static final int LIC_EXTERNALBUILD = 7;
    public static final int LIC_EXPIRED = 8;
    public static final int LIC_INVALIDOS = 9;
    public static final int LIC_FILEREADERROR = 10;
    /**
     * Raised both when a relative day count arrives as certificate text instead of a path and when
     * updateLicenseFile hits an I/O error while stamping the date.
     */
    public static final int LIC_90DAYSCHECKNOTVALID = 11;
    public static final int LIC_SYSTEMERROR = 12;
    /**
     * Thrown by getExpirationDate and getDaysUntilExpirationDate, which have no date to return for
     * an unlimited license.
     */
    public static final int LIC_EXPUNLIMITED = 13;
    public static final int LIC_VERSIONMISMATCH = 14;
    public static final int LIC_NOSUBSCRIPTION = 15;
    public static final int LIC_NOTESTLICENSE = 16;
    public static final int LIC_NOEMERGENCYLICENSE = 17;

    /**
     * Number of characters after the tag that hold the key; the hex loop in getSignedCertificate
     * writes two characters per digest byte, so it reads 16 digest bytes to fill these 32
     * positions.
     */
    private static final int LICENSE_KEY_LENGTH = 32;
    /**
     * Besides marking the key field, the presence of this tag decides whether a licenseFileInfo
     * argument is treated as certificate text or as a file path.
     */
    private static final String LICENSE_KEY_STRING_TAG = "<LicenseKey>";
    /**
     * US-ASCII encodes each ASCII character as a single byte, so for ASCII text the character
     * index found by indexStrInStr is also the byte index used in getSignedCertificate.
     */
    private static final String LICENSE_KEY_ENCODING = "US-ASCII";
    /**
     * Maps a 4-bit value to its uppercase hex digit; a digest byte 0x3C becomes '3' from the high
     * nibble and 'C' from the low nibble.
     */
    private static final byte[] sHex = { '0', '1', '2', '3', '4', '5', '6', '7',
                                         '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static final String EXPIRATION_DATE_TAG = "ExpirationDate";
    private static final String EXPIRATION_DATE_VALUE_UNLIMITED = "unlimited";
    /**
     * Component in which isLicenseTestOrEmergency looks up LicenseTypeDetails before LICcheckOS
     * decides whether to skip the OS check.
     */
    private static final String COMPONENT_TESTEMERGENCY = "SalesInfo";
    private static final String LICENSE_TYPE_DETAILS_TAG = "LicenseTypeDetails";
    private static final String TEST_VALUE = "Test";
    private static final String EMERGENCY_VALUE = "Emergency";
    private static final String PRODUCT_VERSION_TAG = "ProductVersion";
    private static final String LICENSE_TYPE_TAG = "LicenseType";
    /**
     * checkSubscriptionLicense accepts a LicenseType only if it ends with this exact text, hyphen
     * included, so a value of just "Subscription" does not qualify.
     */
    private static final String SUBSCRIPTION_SUFFIX = "-Subscription";

    /**
     * Reads the whole file as US-ASCII, replaces searchStr with replaceStr through replaceStrInStr
     * with the given start index and flags, re-signs the result and overwrites the same file.
     * Re-signing is required because any edit to hashable characters changes the digest, and
     * LICcheckSignature would reject the file on the next read. I/O failures are rethrown as
     * LIC_90DAYSCHECKNOTVALID; its only caller here is the relative day-count branch of
     * LICcheckExpiration.
     */
    private void updateLicenseFile(
            String   licenseFilePath,
            String   searchStr,
            String   replaceStr,
            int      fromIndex,
            boolean  ignoreCase,
            boolean  oneTimeOnly)
        throws SagLicException, FileNotFoundException, IOException, UnsupportedEncodingException
    {
        try {
            File licenseFileIn = new File(licenseFilePath);
            DataInputStream licenseFileInputStream
                = new DataInputStream(new FileInputStream(licenseFileIn));
            // The buffer is sized to the full file length so the whole certificate becomes a
            // single string for the search and replace.
            int licenseFileLength = (int) licenseFileIn.length();
            byte[] certBytes = new byte[licenseFileLength];
            licenseFileInputStream.read(certBytes, 0, licenseFileLength);
            licenseFileInputStream.close();
            // Decoded with the same encoding used for signing and for writing back, so byte
            // positions and characters stay aligned.
            String certificateString = new String(certBytes, LICENSE_KEY_ENCODING);

            String licenseSearchStr  = searchStr;
            String licenseReplaceStr = replaceStr;
            String newCertificateString = SagUtilitiesStrings.replaceStrInStr(
                    certificateString,
                    licenseSearchStr,
                    licenseReplaceStr,
                    fromIndex,
                    ignoreCase,
                    oneTimeOnly
                    );
            // If the edited text no longer contains the key tag this throws LIC_NOKEY, and the
            // file is left as it was because the write below is never reached.
            String certificateUpdate = getSignedCertificate(newCertificateString);
            if (certificateUpdate.length() > 0) {
                // Opening a FileOutputStream on the path truncates the existing file, so the
                // re-signed bytes replace its whole contents.
                File licenseFileOut = new File(licenseFilePath);
                DataOutputStream licenseFileOutputStream
                    = new DataOutputStream(new FileOutputStream(licenseFileOut));
                byte[] certificateUpdateBytes = certificateUpdate.getBytes(LICENSE_KEY_ENCODING);
                licenseFileOutputStream.write(certificateUpdateBytes, 0, certificateUpdateBytes.length);
                licenseFileOutputStream.close();
            }
        } catch (IOException e) {
            String addMessage = "IO Error for:  " + licenseFilePath + "\n   " + e.getMessage();
            throw new SagLicException(LIC_90DAYSCHECKNOTVALID,
                                      "\n        " + addMessage + " - " + e.getMessage()
                                     );
        } catch (SecurityException e) {
        }
    }

    /**
    * Return the certificate string with its license key replaced by the computed digest
    * 
    * @param certificateString  the string to generate a digest string
    *
    * @exception  SagLicException  no license key tag found
    */
	protected String getSignedCertificate(String certificateString)
		throws SagLicException, UnsupportedEncodingException {
		String methodName = "getSignedCertificate";
		int keyStartPos;
		byte[] newCertificateBytes;
		String tagLicenseKey = LICENSE_KEY_STRING_TAG;
		// Finds the first key tag; without one there is no key field to blank or fill, so
		// LIC_NOKEY is thrown with the method name as message.
		if ((keyStartPos = SagUtilitiesStrings.indexStrInStr(certificateString,
				tagLicenseKey, 0, true)) < 0) {
			throw new SagLicException(LIC_NOKEY, methodName);
		}

		// The certificate is handled as bytes so the key positions can be overwritten in place;
		// the key field starts right after the tag's last character.
		newCertificateBytes = certificateString.getBytes(LICENSE_KEY_ENCODING);
		int i;
		// Blanks the 32 key positions before hashing so the digest never depends on whatever key
		// is currently present; signing and verifying thus hash the same bytes. With the tag at
		// index 100 and its 12 characters, positions 112 through 143 become spaces. The text must
		// hold at least 32 characters after the tag for these indexes to exist.
		for (i = keyStartPos + tagLicenseKey.length(); i < LICENSE_KEY_LENGTH
				+ keyStartPos + tagLicenseKey.length(); i++) {
			newCertificateBytes[i] = ' ';
		}

		SagLicMd5 sagLicMd5 = new SagLicMd5();
		// Only bytes accepted by isHashableChar feed the digest, one byte per update, so
		// characters it rejects can differ between signer and verifier without changing the key.
		for (i = 0; i < newCertificateBytes.length; i++) {
			if (SagUtilitiesStrings.isHashableChar(newCertificateBytes[i])) {
				sagLicMd5.update(newCertificateBytes, i, 1);
			}
		}
		// The fill loop below consumes digestKey[0] through digestKey[15], one byte per two key
		// characters.
		byte[] digestKey = sagLicMd5.digest();
		int j = 0;
		// Writes each digest byte as two hex characters, high nibble first. With the key field
		// starting at 112, digestKey[0] = 0x3C puts '3' at 112 and 'C' at 113, and j reaches 15 at
		// positions 142 and 143.
		for (i = keyStartPos + tagLicenseKey.length(); i < LICENSE_KEY_LENGTH
				+ keyStartPos + tagLicenseKey.length(); i += 2, j++) {
			newCertificateBytes[i] = sHex[(digestKey[j] >> 4) & 0x0f];
			newCertificateBytes[i + 1] = sHex[digestKey[j] & 0x0f];
		}

		// The full certificate with its key filled in is returned; LICcheckSignature compares it
		// to the input and updateLicenseFile writes it to disk.
		String newCertificateString = new String(newCertificateBytes,
				LICENSE_KEY_ENCODING);
		return newCertificateString;
	}
    /**
    * Signature generation is not available in this build; always throws
    * (PUBLIC for COMMON-LIC)
    * 
    * @param certificateString  the string to sign
    *
    * @exception  SagLicException  always
    *
    * @return String
    */
	public String LICgenSignature(String certificateString)
			throws SagLicException {
		String methodName = "LICgenSignature()";
		// A non-empty argument yields LIC_EXTERNALBUILD and a null or empty one yields
		// LIC_MISSINGPARAMS, so no call returns normally.
		if (certificateString != null && certificateString.length() > 0) {
			throw new SagLicException(LIC_EXTERNALBUILD, "\n        PUBLIC - "
					+ methodName);
		}
		throw new SagLicException(LIC_MISSINGPARAMS, methodName);
	}

    /**
    * Checks the signature file
    * (PUBLIC for COMMON-LIC)
    * 
    * @param  certificateString  the string to check the signature
    *
    * @exception  SagLicException  not valid, not an ASCII string
    */
    public void LICcheckSignature(String certificateString)
        throws SagLicException
    {
        String methodName = "LICcheckSignature()";
        String updateString;
        try {
            if (certificateString == null || certificateString.length() <= 0)
                throw new SagLicException(LIC_MISSINGPARAMS, methodName);
            // A second form of the certificate, produced by restoreMarkupChars, is tried as well;
            // the key is accepted when either form re-signs to itself.
            updateString = SagUtilitiesStrings.restoreMarkupChars(certificateString);
            // Re-signing a correctly keyed certificate reproduces it exactly, because the key
            // field is blanked before hashing and refilled with the same digest. A change to any
            // hashable character or to the key itself makes the output differ. The second form is
            // only signed when the first comparison fails, and a LIC_NOKEY from
            // getSignedCertificate passes straight out since only UnsupportedEncodingException is
            // caught here.
            if (!certificateString.equals(getSignedCertificate(certificateString)) && !updateString.equals(getSignedCertificate(updateString))) {
                throw new SagLicException(LIC_KEYINVALID, methodName);
            }
        } catch (UnsupportedEncodingException e) {
            String addMessage = "UNSUPPORTED ENCODING: \n   " + e.getMessage();
            throw new SagLicException(LIC_SYSTEMERROR,
                                      "\n        " + addMessage +
                                      " - " + e.getMessage() +
                                      " - " + methodName
                                     );
        }
    }
    
    /**
    * Read the parameter
    * @param  licenseFileInfo  may be a file path, or the file contents may be a string
    * @return  the value (may be empty)
    *
    * @exception  SagLicException  not valid, not an ASCII string
    */
    public String LICreadParameter(String licenseFileInfo, String componentName, String parameterName)
        throws SagLicException
    {
        String methodName = "LICreadParameter()";
        try {
            // All three arguments are required; the component and parameter names are spliced into
            // tag text below, so empty names could not form a valid tag.
            if (   licenseFileInfo == null || licenseFileInfo.length() <= 0
                || componentName   == null || componentName.length()   <= 0
                || parameterName   == null || parameterName.length()   <= 0
               )
                throw new SagLicException(LIC_MISSINGPARAMS, methodName);
            String tagLicenseKey = LICENSE_KEY_STRING_TAG;
            // An argument containing the key tag is used directly as certificate text; any other
            // value is opened as a file path.
            int licenseKeyStartIndex =
                SagUtilitiesStrings.indexStrInStr(licenseFileInfo, tagLicenseKey, 0, true);
            String certificateString = "";
            if (licenseKeyStartIndex >= 0) {
                certificateString = licenseFileInfo;
            } else {
                // The file is read whole as US-ASCII, the same way updateLicenseFile reads it, so
                // a stamped and re-signed file verifies here.
                File licenseFileIn = new File(licenseFileInfo);
                DataInputStream licenseFileInputStream
                    = new DataInputStream(new FileInputStream(licenseFileIn));
                int licenseFileLength = (int) licenseFileIn.length();
                byte[] certBytes = new byte[licenseFileLength];
                licenseFileInputStream.read(certBytes, 0, licenseFileLength);
                licenseFileInputStream.close();
                certificateString = new String(certBytes, LICENSE_KEY_ENCODING);
            }
            // Every read verifies the key first, so no value is ever returned from a certificate
            // whose key does not match; LIC_KEYINVALID or LIC_NOKEY propagate unchanged.
            LICcheckSignature(certificateString);
            
            // The opening tag must match exactly, quotes included; componentName "ProductInfo"
            // gives <Component Id="ProductInfo">.
            String tagComponentStart = "<Component Id=\"" + componentName + "\">";
            String tagComponentStop = "</Component>";
            int componentStartIndex = -1;
            int componentStopIndex = -1;
            componentStartIndex
                = SagUtilitiesStrings.indexStrInStr(certificateString, tagComponentStart, 0, true);
            if (componentStartIndex < 0) {
                throw new SagLicException(LIC_COMPONENTNOTFOUND, componentName);
            }
            // Searched from the component start, this finds the first closing tag after it, which
            // bounds the component. If there is none the index stays negative, every found
            // parameter then lies at or beyond it, and the lookup ends in LIC_PARAMNOTFOUND.
            componentStopIndex
                = SagUtilitiesStrings.indexStrInStr(certificateString, tagComponentStop, componentStartIndex, true);
            
            String tagParameterStart = "<" + parameterName + ">";
            String tagParameterStop = "</" + parameterName + ">";
            int parameterStartIndex = -1;
            int parameterStopIndex = -1;
            // Searched from the component start; a hit at or past the component end belongs to a
            // later component and is treated as missing, which leads to the self-closing form
            // being tried.
            parameterStartIndex
                = SagUtilitiesStrings.indexStrInStr(certificateString, tagParameterStart, componentStartIndex, true);
            // ... look for an EMPTY parameter with special case tag "<parameter/>"
            if (   parameterStartIndex < 0
                || parameterStartIndex >= componentStopIndex
               ) {
                // A self-closing tag inside the component yields an empty string rather than an
                // error; callers such as LICcheckExpiration and LICcheckOS turn that empty value
                // into LIC_PARAMNOTFOUND themselves.
                String emptyTagParameter = "<" + parameterName + "/>";
                int emptyParameterStartIndex = -1;
                emptyParameterStartIndex = SagUtilitiesStrings.indexStrInStr(certificateString,
                                                                             emptyTagParameter, componentStartIndex, true);
                if (   emptyParameterStartIndex < 0 
                    || emptyParameterStartIndex >= componentStopIndex
                   ) {
                    throw new SagLicException(LIC_PARAMNOTFOUND, parameterName);
                } else {
                    return "";
                }
            }
            // The closing tag is searched from the opening tag; one lying past the component end
            // means the element is not contained in this component, so it is rejected.
            parameterStopIndex
                = SagUtilitiesStrings.indexStrInStr(certificateString, tagParameterStop, parameterStartIndex, true);
            if (parameterStopIndex >= componentStopIndex) {
                throw new SagLicException(LIC_PARAMNOTFOUND, parameterName);
            }
            // The value is the text between the tags, so <OS>Linux, AIX</OS> gives "Linux, AIX",
            // which is then passed through restoreMarkupChars before being returned.
            String parameterValue
                = certificateString.substring(parameterStartIndex + tagParameterStart.length(), parameterStopIndex);
            parameterValue = SagUtilitiesStrings.restoreMarkupChars(parameterValue);
            return parameterValue;
        } catch (FileNotFoundException e) {
            String addMessage = "File not found:  " + licenseFileInfo + "\n   " + e.getMessage();
            throw new SagLicException(LIC_FILENOTFOUND,
                                      "\n        " + addMessage +
                                      " - " + e.getMessage() +
                                      " - " + methodName
                                     );
        } catch (IOException e) {
            String addMessage = "IO Error for:\n   " + licenseFileInfo + "\n   " + e.getMessage();
            throw new SagLicException(LIC_FILEREADERROR,
                                      "\n        " + addMessage +
                                      " - " + e.getMessage() +
                                      " - " + methodName
                                     );
        }
    }
    
    /**
    * Check if expiration date/number of days is expired
    * (PUBLIC for COMMON-LIC)
    * @exception SagLicException if expiration date/number of days is expired
    */
    public void LICcheckExpiration(String licenseFileInfo, String componentName)
        throws SagLicException
    {
        String methodName = "LICcheckExpiration()";
        String expirationDateValue = null;
        try {
            if (   licenseFileInfo == null || licenseFileInfo.length() <= 0
                || componentName   == null || componentName.length()   <= 0
               )
                throw new SagLicException(LIC_MISSINGPARAMS, methodName);
            // Reading through LICreadParameter verifies the key; an empty value from a
            // self-closing tag is reported as a missing parameter.
            expirationDateValue = LICreadParameter(licenseFileInfo, componentName, EXPIRATION_DATE_TAG);
            if (expirationDateValue.length() <= 0) {
                throw new SagLicException(LIC_PARAMNOTFOUND, EXPIRATION_DATE_TAG);
            }
            // The current moment in the default time zone; the German locale only sets the
            // calendar's week conventions.
            Calendar todaysDate = Calendar.getInstance(TimeZone.getDefault(), Locale.GERMANY);
            Calendar expirationDate;
            int daysPos;
            Integer daysInteger;
            // Three forms are handled in order: a value containing "unlimited" anywhere skips all
            // checks, a value without "days" after its first character is parsed as a date, and
            // anything else is a relative day count.
            if (SagUtilitiesStrings.indexStrInStr(
                    expirationDateValue, EXPIRATION_DATE_VALUE_UNLIMITED, 0, true) >= 0
               ) {
                // ... goto generic exit (no expiration)
            } else if ((daysPos = SagUtilitiesStrings.indexStrInStr(
                        expirationDateValue, "days", 0, true)) < 1) {
                // The daysPos < 1 test sends both a missing "days" (-1) and one at position 0,
                // with no number before it, to the date parser.
                expirationDate = SagUtilitiesDates.setCalendarDate(expirationDateValue);
                // A positive compareDates(today, expiration) result is treated as expired, and the
                // message carries the expiration date in the format of getCalendarDate.
                if (SagUtilitiesDates.compareDates(todaysDate, expirationDate) > 0) {
                    throw new SagLicException(LIC_EXPIRED,
                                              "\n        DATE: " + SagUtilitiesDates.getCalendarDate(expirationDate)); 
                }
            } else {
                // The relative form must be stamped into a file, so certificate text passed
                // directly cannot use it.
                String tagLicenseKey = LICENSE_KEY_STRING_TAG;
                int licenseKeyStartIndex =
                    SagUtilitiesStrings.indexStrInStr(licenseFileInfo, tagLicenseKey, 0, true);
                // ... license contents were passed instead of a file path; no file to stamp the date into
                if (licenseKeyStartIndex >= 0) {
                    throw new SagLicException(LIC_90DAYSCHECKNOTVALID, "");
                } else {
                    // One space before "days" is dropped: "90 days" has daysPos 3, the character
                    // at 2 is a space, daysPos becomes 2 and the substring is "90"; "90days" gives
                    // "90" directly. A prefix that is not a whole number throws
                    // NumberFormatException, an IllegalArgumentException, which the catch below
                    // reports as LIC_MISSINGPARAMS.
                    if (expirationDateValue.charAt(daysPos - 1) == ' ') {
                        daysPos--;
                    }
                    daysInteger = new Integer(expirationDateValue.substring(0, daysPos));
                    int numDays = daysInteger;
                    // The fixed expiration date is today plus the count from the first check that
                    // finds the relative form.
                    expirationDate = SagUtilitiesDates.addDaysToDate(todaysDate, numDays);
                    // The stored relative text, such as "90 days", is replaced in the file by the
                    // computed date and the file is re-signed, so from the next call on the
                    // expiration is a fixed date and takes the date branch above.
                    updateLicenseFile(
                        licenseFileInfo,
                        expirationDateValue,
                        SagUtilitiesDates.getCalendarDate(expirationDate),
                        0,
                        true,
                        false
                        );
                    if (SagUtilitiesDates.compareDates(todaysDate, expirationDate) > 0) {
                        throw new SagLicException(LIC_EXPIRED,
                                                  "\n        DATE: " + SagUtilitiesDates.getCalendarDate(expirationDate));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            String addMessage = "File NOT Found:  " + licenseFileInfo + "\n   " + e.getMessage();
            throw new SagLicException(LIC_FILENOTFOUND,
                                      "\n        " + addMessage +
                                      " - " + e.getMessage() +
                                      " - " + methodName
                                     );
        } catch (IllegalArgumentException e) {
            String addMessage = "ILLEGAL <ExpirationDate> TAG VALUE\n   " + e.getMessage();
            throw new SagLicException(LIC_MISSINGPARAMS,
                                      "\n        " + addMessage +
                                      " - " + e.getMessage() +
                                      " - " + methodName
                                     );
        } catch (IOException e) {
            String addMessage = "IO Error for:  " + licenseFileInfo + "\n   " + e.getMessage();
            throw new SagLicException(LIC_FILEREADERROR,
                                      "\n        " + addMessage +
                                      " - " + e.getMessage() +
                                      " - " + methodName
                                     );
        }
    }
    
    /**
    * Check if the current OS matches with licenses OS
    * (PUBLIC for COMMON-LIC)
    * @exception SagLicException if the current OS is NOT found to match licenses OS
    */
    public void LICcheckOS(String licenseFileInfo, String componentName)
        throws SagLicException
    {
        String methodName   = "LICcheckOS()";
        String tagOS        = "OS";
        if (   licenseFileInfo == null || licenseFileInfo.length() <= 0
            || componentName   == null || componentName.length()   <= 0
           ) {
            throw new SagLicException(LIC_MISSINGPARAMS, methodName);
        }

        // A test or emergency license, marked by LicenseTypeDetails in the SalesInfo component of
        // the same license, bypasses the OS check entirely.
        if (isLicenseTestOrEmergency(licenseFileInfo)) {
            return;
        }
            
        // The OS value is matched below as a single name or a comma-separated list of names.
        String osValue = LICreadParameter(licenseFileInfo, componentName, tagOS);
        if (osValue.length() <= 0) {
            throw new SagLicException(LIC_PARAMNOTFOUND, tagOS);
        }
        
        // Each property falls back to "UNASSIGNED" when unset, so the lowercase calls below never
        // see null.
        String osName    = System.getProperty("os.name"   , "UNASSIGNED");
        String osVersion = System.getProperty("os.version", "UNASSIGNED");
        String osArch    = System.getProperty("os.arch"   , "UNASSIGNED");

        // print Java system properties
        try {
            // Setting the LICLOG environment variable prints the raw properties to standard
            // output; getenv can throw SecurityException under a security manager, which is caught
            // and reported instead of failing the check.
            if (System.getenv("LICLOG") != null) {
                System.out.println("os.name=[" + osName + "]");
                System.out.println("os.version=[" + osVersion + "]");
                System.out.println("os.arch=[" + osArch + "]");
            }
        }
        catch (Exception ex) {
            System.out.println("The security manager doesn't allow the access of env var");
        }
        // Lowercasing with a fixed English locale keeps comparisons independent of the default
        // locale, whose case rules can change letters such as 'i'.
        osName    = osName.toLowerCase(Locale.ENGLISH);
        osVersion = osVersion.toLowerCase(Locale.ENGLISH);
        osArch    = osArch.toLowerCase(Locale.ENGLISH);

        // Enumerate Software AG Common License OS names
        String []osNames = new String[20];
        osNames[0] = "any";
        // Linux on s390, s390x or arm gets both the generic "Linux" and its specific name, so a
        // license naming either one matches.
        if (osName.equals("linux") && (osArch.equals("s390") || osArch.equals("s390x"))) {
            osNames[1] = "Linux";
            osNames[2] = "Linux S390";
        }
        else if (osName.equals("linux") && (osArch.equals("arm"))) {
            osNames[1] = "Linux";
            osNames[2] = "Linux ARM";
        }        
        else if (osName.equals("linux")) {
            osNames[1] = "Linux";
        }
        else if (osName.equals("mac os x")) {
            osNames[1] = "MacOS";
        }
        else if (osName.equals("os/400")) {
            osNames[1] = "OS/400";
        }
        else if (osName.equals("sunos")) {
            osNames[1] = "SunOS";
        }
        else if (osName.equals("hp-ux")) {
            osNames[1] = "HP-UX";
        }
        else if (osName.equals("aix")) {
            osNames[1] = "AIX";
        }
        else {
            // Any other platform keeps its lowercased os.name, e.g. "freebsd"; Windows names
            // arrive here lowercased too, such as "windows 10", for the mapping below.
            osNames[1] = osName;
        }

        // ... Derive CommonLicense Windows OS's
        String windows = "Windows";
        // osNames[1] is already lowercase, so the prefix test uses lowercase "windows", and the
        // equalsIgnoreCase tests below match display names such as "Windows 10" regardless of
        // case.
        if (osNames[1].startsWith(windows.toLowerCase())) {
            // The version prefix picks the release family and os.name picks client or server
            // within it; an unrecognised name under a known version gets both aliases, e.g.
            // os.name "Windows 11" with version "10.0" yields win, win10 and w2016.
            if (osVersion.startsWith("10.0")) {
                // ... Windows 10
                if (osNames[1].equalsIgnoreCase("Windows 10")) {
                    osNames[1] = "win";
                    osNames[2] = "win10";
                } else if (osNames[1].equalsIgnoreCase("Windows Server 2016")) {
                    osNames[1] = "win";
                    osNames[2] = "w2016";
                } else {
                    // ... always match client and server
                    osNames[1] = "win";
                    osNames[2] = "win10";
                    osNames[3] = "w2016";
                }
            } else if (osVersion.startsWith("6.3")) {
                // ... Windows 8.1
                if (osNames[1].equalsIgnoreCase("Windows 8.1")) {
                    osNames[1] = "win";
                    osNames[2] = "win8";
                } else if (osNames[1].equalsIgnoreCase("Windows Server 2012 R2")) {
                    osNames[1] = "win";
                    osNames[2] = "w2012";
                } else {
                    // ... always match client and server
                    osNames[1] = "win";
                    osNames[2] = "win8";
                    osNames[3] = "w2012";
                }
            } else if (osVersion.startsWith("6.2")) {
                // ... Windows 8 / Windows Server 2012
                if (osNames[1].equalsIgnoreCase("Windows 8")) {
                    osNames[1] = "win";
                    osNames[2] = "win8";
                } else if (osNames[1].equalsIgnoreCase("Windows Server 2012")) {
                    osNames[1] = "win";
                    osNames[2] = "w2012";
                } else {
                    // ... always match client and server
                    osNames[1] = "win";
                    osNames[2] = "win8";
                    osNames[3] = "w2012";
                }
            } else if (osVersion.startsWith("6.1")) {
                // ... Windows 7
                if (osNames[1].equalsIgnoreCase("Windows 7")) {
                    osNames[1] = "win";
                    osNames[2] = "win7_pro";
                    osNames[3] = "win7_per";
                } else if (osNames[1].equalsIgnoreCase("Windows Server 2008 R2")) {
                    osNames[1] = "win";
                    osNames[2] = "w2008";
                    osNames[3] = "w2008s";
                    osNames[4] = "w2008e";
                    osNames[5] = "w2008d";
                    osNames[6] = "w2008dc";
                } else {
                    // ... always match client and server
                    osNames[1] = "win";
                    osNames[2] = "win7_pro";
                    osNames[3] = "win7_per";
                    osNames[4] = "w2008";
                    osNames[5] = "w2008s";
                    osNames[6] = "w2008e";
                    osNames[7] = "w2008d";
                    osNames[8] = "w2008dc";
                }
            } else if (osVersion.startsWith("6.0")) {
                // ... Windows Vista
                if (osNames[1].equalsIgnoreCase("Windows Vista")) {
                    osNames[1] = "win";
                    osNames[2] = "winvista";
                } else if (osNames[1].equalsIgnoreCase("Windows Server 2008")) {
                    osNames[1] = "win";
                    osNames[2] = "w2008";
                    osNames[3] = "w2008s";
                    osNames[4] = "w2008e";
                    osNames[5] = "w2008d";
                    osNames[6] = "w2008dc";
                } else {
                    // ... always match client and server
                    osNames[1] = "win";
                    osNames[2] = "winvista";
                    osNames[3] = "w2008";
                    osNames[4] = "w2008s";
                    osNames[5] = "w2008e";
                    osNames[6] = "w2008d";
                    osNames[7] = "w2008dc";
                }
            } else if (osNames[1].equalsIgnoreCase("Windows XP") || osVersion.startsWith("5.1")) {
                osNames[1] = "win";
                osNames[2] = "winxp";
                osNames[3] = "winxp_pro";
                osNames[4] = "winxp_per";
                osNames[5] = "winxp_p";
                osNames[6] = "winxp_s";
                osNames[7] = "winxp_a";
                osNames[8] = "winxp_dc";
                osNames[9] = "winxp_d";
            } else if (osNames[1].equalsIgnoreCase("Windows 2003") || osVersion.startsWith("5.2")) {
                osNames[1] = "win";
                osNames[2] = "w2003";
                osNames[3] = "w2003w";
                osNames[4] = "w2003s";
                osNames[5] = "w2003e";
                osNames[6] = "w2003d";
                osNames[7] = "w2003dc";
            } else if (osNames[1].equalsIgnoreCase("Windows 2000")) {
                osNames[1] = "win";
                osNames[2] = "w2000";
                osNames[3] = "w2000p";
                osNames[4] = "w2000s";
                osNames[5] = "w2000a";
                osNames[6] = "w2000d";
                osNames[7] = "w2000dc";
                osNames[8] = "winnt_5.0";
                osNames[9] = "winnt_5.0p";
                osNames[10]= "winnt_5.0s";
                osNames[11]= "winnt_5.0a";
                osNames[12]= "winnt_5.0dc";
                osNames[13]= "winnt_5.0d";
                osNames[14]= "win2000";
                osNames[15]= "win2000p";
                osNames[16]= "win2000s";
                osNames[17]= "win2000a";
                osNames[18]= "win2000dc";
                osNames[19]= "win2000d";
            } else if (osNames[1].equalsIgnoreCase("Windows NT")) {
                osNames[1] = "win";
                osNames[2] = "winnti_4.0";
                osNames[3] = "winnti_4.0p";
                osNames[4] = "winnti_4.0s";
            } else if (osNames[1].equalsIgnoreCase("Windows ME")) {
                osNames[1] = "win";
                osNames[2] = "win_me";
                osNames[3] = "winme";
            } else if (osNames[1].equalsIgnoreCase("Windows 98")) {
                osNames[1] = "win";
                osNames[2] = "win_98";
                osNames[3] = "win98";
            } else if (osNames[1].equalsIgnoreCase("Windows 95")) {
                osNames[1] = "win";
                osNames[2] = "win_95";
                osNames[3] = "win95";
            } else {
                // ... any other Windows version only matches the generic name
                osNames[1] = "win";
            }
            // This rebuild overrides any earlier branch and clears stale slots: os.name "Windows
            // XP" with version "5.2" first gets the XP aliases and ends with only the 2003 ones.
            if (   osName.equalsIgnoreCase("Windows 2003")
                || osVersion.startsWith("5.2")
               ) {
                osNames = new String[20];
                osNames[0] = "any";
                osNames[1] = "win";
                osNames[2] = "w2003";
                osNames[3] = "w2003w";
                osNames[4] = "w2003s";
                osNames[5] = "w2003e";
                osNames[6] = "w2003d";
                osNames[7] = "w2003dc";
            }
        }

        int i;
        boolean osNameFound = false;
        // The loop ends at the first matching name or the first empty slot.
        for (i = 0; !osNameFound && i < osNames.length; i++) {
            if (osNames[i] == null) break;
            // Accepted forms are the whole value, a leading entry followed by a comma, an inner
            // entry preceded by a space or comma and followed by a comma, or a final entry after a
            // space, ", " or ",". "Linux, AIX" matches "Linux" by its prefix and "AIX" by its
            // ending. Comparison is case-sensitive, and "win" only matches as a whole entry, so
            // "win10" in the license does not match it.
            if (   osValue.equals(osNames[i]) 
                || osValue.startsWith(osNames[i] + ",")              // ... at the start
                || osValue.indexOf(" " + osNames[i] + ",") > 0       // ... in the mid
                || osValue.indexOf("," + osNames[i] + ",") > 0       // ... in the mid
                || osValue.endsWith(" " + osNames[i])                // ... at the end
                || osValue.endsWith(", " + osNames[i])               // ... at the end
                || osValue.endsWith("," + osNames[i])                // ... at the end
               ) {
                osNameFound = true;
            }
        }
        // The exception message carries the component name, not the detected OS.
        if (!osNameFound) {
            throw new SagLicException(LIC_INVALIDOS, componentName);
        }
    }

    /**
     * Check License String version matching with product version
     * 
     * @param licenseFile
     * @param componentName
     * @param productVersion
     * @throws SagLicException
     */
    public void checkVersion(String licenseFile,
            String componentName, String productVersion)
            throws SagLicException {

        String methodName = "checkVersion()";

        // licenseFile may be a path or certificate text, as everywhere else in this class.
        if ((licenseFile == null) || (licenseFile.length() == 0)
                || (componentName == null) || (componentName.length() <= 0)
                || (productVersion == null) || (productVersion.length() <= 0)) {

            throw new SagLicException(LIC_MISSINGPARAMS, methodName);
        }

        // Get the product version from the licence
        String licenseFileProductVersion = LICreadParameter(licenseFile,
                componentName, PRODUCT_VERSION_TAG);

        // Does the first digit of the passed in the product version match the
        // licence product version?
        if (productVersion.startsWith(licenseFileProductVersion.substring(0, 1)) == false) {

            // Reached when the first characters differ, e.g. license "10.5" against product
            // "9.12"; only one character is compared, so "1.0" and "10.3" count as matching. An
            // empty license value makes substring(0, 1) throw StringIndexOutOfBoundsException
            // before this point.
            throw new SagLicException(LIC_VERSIONMISMATCH, methodName);
        }
    }

    /**
     * Check if the License String is of a subscription license type.
     * 
     * @param licenseFile
     *            - file or string with licence info.
     * @param componentName
     *            - name of the component whose param we're searching for.
     * @throws SagLicException
     *             either file errors or if property is not a subscription
     */
    public void checkSubscriptionLicense(String licenseFile,
            String componentName) throws SagLicException {
        final String methodName = "checkSubscriptionLicense()";

        if (licenseFile == null || licenseFile.length() == 0
                || componentName == null || componentName.length() <= 0) {

            throw new SagLicException(LIC_MISSINGPARAMS, methodName);
        }

        // The LicenseType is read from the component the caller names; printLicInfo passes
        // "LicenseInfo".
        String licenseFileLicenseType = LICreadParameter(licenseFile,
                componentName, LICENSE_TYPE_TAG);

        // The suffix test is case-sensitive, and an empty value from a self-closing tag also fails
        // it.
        if (!licenseFileLicenseType.endsWith(SUBSCRIPTION_SUFFIX)) {

            throw new SagLicException(LIC_NOSUBSCRIPTION, methodName);
        }
    }

    /**
     * Same as checkSubscriptionLicense.
     */
    public void checkSubscription(String licenseFile, String componentName)
            throws SagLicException {

        // Plain alias: the same checks and exceptions as checkSubscriptionLicense.
        checkSubscriptionLicense(licenseFile, componentName);
    }

    /**
     * Check if the License String is for a test.
     * 
     * @param licenseFile
     *            - file or string with licence info.
     * @param componentName
     *            - name of the component whose param we're searching for.
     * @throws SagLicException
     *             either file errors or if parameter value is not a test
     */
    public void checkTestLicense(String licenseFile, String componentName)
            throws SagLicException {

        final String methodName = "checkTestLicense()";

        if (licenseFile == null
                || (licenseFile.length() == 0)
                || (componentName == null)
                || (componentName.length() <= 0)) {

            throw new SagLicException(LIC_MISSINGPARAMS, methodName);
        }

        String licenseFileDetailsValue = LICreadParameter(licenseFile,
                componentName, LICENSE_TYPE_DETAILS_TAG);

        // compareTo requires an exact, case-sensitive match, so "test" or "Test " fail with
        // LIC_NOTESTLICENSE.
        if (licenseFileDetailsValue.compareTo(TEST_VALUE) != 0) {

            throw new SagLicException(LIC_NOTESTLICENSE, methodName);
        }
    }

    /**
     * Check if the License String is for an emergency.
     * 
     * @param licenseFile
     *            - file or string with licence info.
     * @param componentName
     *            - name of the component whose param we're searching for.
     * @throws SagLicException
     *             either file errors or if parameter value is not an emergency
     */
    public void checkEmergencyLicense(String licenseFile, String componentName)
            throws SagLicException {

        final String methodName = "checkEmergencyLicense()";

        if (licenseFile == null
                || (licenseFile.length() == 0)
                || (componentName == null)
                || (componentName.length() <= 0)) {

            throw new SagLicException(LIC_MISSINGPARAMS,
                    methodName);
        }
        String licenseFileDetailsValue = LICreadParameter(licenseFile,
                componentName, LICENSE_TYPE_DETAILS_TAG);

        // Same exact, case-sensitive comparison as checkTestLicense, against "Emergency".
        if (licenseFileDetailsValue.compareTo(EMERGENCY_VALUE) != 0) {

            throw new SagLicException(LIC_NOEMERGENCYLICENSE, methodName);
        }
    }

    /**
     * Check if the expiration date is unlimited.
     * 
     * @param licenseFile
     *            - file or string with licence info.
     * @param componentName
     *            - name of the component whose param we're searching for.
     * @return true if unlimited.
     * @throws SagLicException
     *             if parse problem.
     */
    public boolean isExpirationDateUnlimited(String licenseFile,
            String componentName) throws SagLicException {

        final String methodName = "isExpirationDateUnlimited";

        if (licenseFile == null
                || (licenseFile.length() == 0)
                || (componentName == null)
                || (componentName.length() <= 0)) {

            throw new SagLicException(LIC_MISSINGPARAMS, methodName);
        }

        // A missing parameter throws LIC_PARAMNOTFOUND from LICreadParameter rather than returning
        // false.
        String expirationDateValue = LICreadParameter(licenseFile,
                componentName, EXPIRATION_DATE_TAG);

        // ... look for an unlimited date
        if (SagUtilitiesStrings.indexStrInStr(expirationDateValue,
                EXPIRATION_DATE_VALUE_UNLIMITED, 0, true) >= 0) {

            // "unlimited" anywhere in the value counts, the same test LICcheckExpiration uses to
            // skip its checks.
            return true;
        }
        return false;
    }

    /**
     * Get the expiration date.
     * 
     * @param licenseFile
     *            - file or string with licence info.
     * @param componentName
     *            - name of the component whose param we're searching for.
     * @return the expiration date as a <code>Calendar</code> object. 
     * @throws SagLicException
     *             if date unlimited, if parse problem.
     */
    public Calendar getExpirationDate(String licenseFile, String componentName)
            throws SagLicException {

        final String methodName = "getExpirationDate";

        if (licenseFile == null
                || (licenseFile.length() == 0)
                || (componentName == null)
                || (componentName.length() <= 0)) {

            throw new SagLicException(LIC_MISSINGPARAMS, methodName);
        }

        // An unlimited license has no date to parse, so it is reported with its own code.
        if (isExpirationDateUnlimited(licenseFile, componentName)) {

            throw new SagLicException(LIC_EXPUNLIMITED, methodName);
        }

        try {
            // Run for its side effect: a relative "N days" value in a file is stamped as a fixed
            // date before the value is re-read below. LIC_EXPIRED is swallowed because an expired
            // date is still a date to return; any other failure, including LIC_90DAYSCHECKNOTVALID
            // for relative text passed directly, propagates.
            this.LICcheckExpiration(licenseFile, componentName);
        } catch (SagLicException sle) {

            if (sle.getErrorCode() != LIC_EXPIRED) {

                throw sle;
            }
        }

        // Re-read after the possible rewrite, so for a file holding "90 days" this returns the
        // date just stamped.
        String expirationDateValue = LICreadParameter(licenseFile,
                componentName, EXPIRATION_DATE_TAG);

        Calendar expirationCalendar = SagUtilitiesDates
                .setCalendarDate(expirationDateValue);

        return expirationCalendar;
    }

    /**
     * Check the number of days until the expiration date.
     * 
     * @param licenseFile
     *            - file or string with licence info.
     * @param componentName
     *            - name of the component whose param we're searching for.
     * @return the number of days until the expiration date.
     * @throws SagLicException
     *             if unlimited, if parse problem.
     */
    public int getDaysUntilExpirationDate(String licenseFile,
            String componentName) throws SagLicException {

        // Both times are reduced to whole seconds before the day arithmetic below.
        final long MILLIS_PER_SECOND = 1000L;
        final long SECONDS_PER_DAY = 24L * 60L * 60L;
        final String methodName = "getDaysUntilExpirationDate";
        long expirationDays;

        if (licenseFile == null
                || (licenseFile.length() == 0)
                || (componentName == null)
                || (componentName.length() <= 0)) {

            throw new SagLicException(LIC_MISSINGPARAMS, methodName);
        }

        if (isExpirationDateUnlimited(licenseFile, componentName)) {

            throw new SagLicException(LIC_EXPUNLIMITED, methodName);
        }

        try {
            // Same stamping step as in getExpirationDate, with LIC_EXPIRED tolerated so an expired
            // license yields a negative count.
            this.LICcheckExpiration(licenseFile, componentName);
        } catch (SagLicException sle) {

            if (sle.getErrorCode() != LIC_EXPIRED) {

                throw sle;
            }
        }

        String expirationDateValue = LICreadParameter(licenseFile,
                componentName, EXPIRATION_DATE_TAG);

        Calendar expirationCalendar = SagUtilitiesDates
                .setCalendarDate(expirationDateValue);

        // Milliseconds since the epoch divided by 1000; the fraction of a second is dropped.
        long expirationSeconds = expirationCalendar.getTimeInMillis()
                / MILLIS_PER_SECOND;

        Calendar currentCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.GERMANY);

        long currentSeconds = currentCalendar.getTimeInMillis()
                / MILLIS_PER_SECOND;

        if (currentSeconds > expirationSeconds) { // now after exp

            // Past the date, the count is negative: one second past gives (-1 - 86400 - 1) / 86400
            // = -1, exactly one day past gives -172801 / 86400 = -2, and 1.5 days past gives
            // -216001 / 86400 = -2, since Java integer division truncates toward zero.
            expirationDays = (expirationSeconds - currentSeconds
                    - SECONDS_PER_DAY - 1) / SECONDS_PER_DAY;

        } else if (currentSeconds == expirationSeconds) { // same, no days

            expirationDays = 0;

        } else { // 'now' before exp

            // Before the date this is ceiling division: one second ahead gives 86400 / 86400 = 1,
            // exactly one day ahead gives 172799 / 86400 = 1, and 1.5 days ahead gives 215999 /
            // 86400 = 2.
            expirationDays = (expirationSeconds - currentSeconds
                    + SECONDS_PER_DAY - 1) / SECONDS_PER_DAY;
        }
        // The long day count is narrowed to int for the return value.
        return (int) expirationDays;
    }

    /**
     * Is the license type a test or emergency type? If the parameter cannot be read, false is returned.
     * 
     * @param licenseFile file or string with licence info.
     * @return true if test or emergency, false if otherwise.
     */
    private boolean isLicenseTestOrEmergency(String licenseFile) {
        String licenseTypeDetailsValue;

        try {
            // Any SagLicException here, such as a missing SalesInfo component, a bad key or a file
            // error, yields false, and LICcheckOS then goes on to its own read.
            licenseTypeDetailsValue = LICreadParameter(licenseFile, COMPONENT_TESTEMERGENCY, LICENSE_TYPE_DETAILS_TAG);
        } catch (SagLicException sle) {
            return false;
        }
        // Both comparisons are exact and case-sensitive, matching checkTestLicense and
        // checkEmergencyLicense.
        if (licenseTypeDetailsValue.compareTo(TEST_VALUE) == 0) {
            return true;
        }
        if (licenseTypeDetailsValue.compareTo(EMERGENCY_VALUE) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Prints a fixed report of license fields to out. Only the serial number is required: its read
     * failure, including a bad key or missing file, propagates, while every other field falls back
     * to "(null)" on any SagLicException. Component names here are fixed, and ExpirationDate is
     * shown as stored, so an unstamped "90 days" appears as such because LICcheckExpiration is
     * never called.
     */
    public void printLicInfo(String licenseFile, PrintStream out) throws SagLicException {
    	String serialNumber = LICreadParameter(licenseFile, "SalesInfo", "SerialNumber");

    	String customerId;
    	try {
    		customerId = LICreadParameter(licenseFile, "SalesInfo", "CustomerID");
    	} catch (SagLicException e) {
    		customerId = "(null)";
    	}
    		
    	String customerName;
    	try {
    		customerName = LICreadParameter(licenseFile, "SalesInfo", "CustomerName");
    	} catch (SagLicException e) {
    		customerName = "(null)";
    	}

    	String productName;
    	try {
    		productName = LICreadParameter(licenseFile, "ProductInfo", "ProductName");
    	} catch (SagLicException e) {
    		productName = "(null)";
    	}

    	String productCode;
    	try {
    		productCode = LICreadParameter(licenseFile, "ProductInfo", "ProductCode");
    	} catch (SagLicException e) {
    		productCode = "(null)";
    	}

    	String os;
    	try {
    		os = LICreadParameter(licenseFile, "ProductInfo", "OS");
    	} catch (SagLicException e) {
    		os = "(null)";
    	}

    	String productVersion;
    	try {
    		productVersion = LICreadParameter(licenseFile, "ProductInfo", "ProductVersion");
    	} catch (SagLicException e) {
    		productVersion = "(null)";
    	}

    	String productUsage;
    	try {
    		productUsage = LICreadParameter(licenseFile, "ProductInfo", "ProductUsage");
    	} catch (SagLicException e) {
    		productUsage = "(null)";
    	}

    	String expirationDate;
    	try {
    		expirationDate = LICreadParameter(licenseFile, "ProductInfo", "ExpirationDate");
    	} catch (SagLicException e) {
    		expirationDate = "(null)";
    	}

    	String licenseType;
    	try {
    		licenseType = LICreadParameter(licenseFile, "LicenseInfo", "LicenseType");
    	} catch (SagLicException e) {
    		licenseType = "(null)";
    	}

    	String licenseTypeDetails;
    	try {
    		licenseTypeDetails = LICreadParameter(licenseFile, "SalesInfo", "LicenseTypeDetails");
    	} catch (SagLicException e) {
    		licenseTypeDetails = "(null)";
    	}

    	String priceUnit;
    	try {
    		priceUnit = LICreadParameter(licenseFile, "LicenseInfo", "PriceUnit");
    	} catch (SagLicException e) {
    		priceUnit = "(null)";
    	}

    	String priceQuantity;
    	try {
    		priceQuantity = LICreadParameter(licenseFile, "LicenseInfo", "PriceQuantity");
    	} catch (SagLicException e) {
    		priceQuantity = "(null)";
    	}

    	String extendedRights;
    	try {
    		extendedRights = LICreadParameter(licenseFile, "LicenseInfo", "ExtendedRights");
    	} catch (SagLicException e) {
    		extendedRights = "(null)";
    	}
    	
    	String licenseVersion;
    	try {
    		licenseVersion = LICreadParameter(licenseFile, "LicenseInfo", "LicenseVersion");
    	} catch (SagLicException e) {
    		licenseVersion = "(null)";
    	}
    	
    	// Standard stays "yes" until any of the three checks passes; the checks are independent,
    	// so a license can be shown as more than one type at once.
    	String standardLicenseType = "yes";
    	String subscriptionLicenseType = "no";
    	String testLicenseType = "no";
    	String emergencyLicenseType = "no";
    	try {
            checkSubscriptionLicense(licenseFile, "LicenseInfo");
            subscriptionLicenseType = "yes";
            standardLicenseType = "no";
    	} catch (SagLicException e) {
    	}

    	try {
            checkTestLicense(licenseFile, "SalesInfo");
            testLicenseType = "yes";
            standardLicenseType = "no";
    	} catch (SagLicException e) {
    	}

    	try {
            checkEmergencyLicense(licenseFile, "SalesInfo");
            emergencyLicenseType = "yes";
            standardLicenseType = "no";
    	} catch (SagLicException e) {
    	}

    	String majorVersion = "x";
    	String minorVersion = "x";
    	String microVersion = "x";
    	String patchVersion = "x";
    	Properties properties = new Properties();
    	// getResourceAsStream resolves this relative name against the class's own package, and
    	// try-with-resources closes the stream; a missing resource gives null, which the check
    	// below handles.
    	try (InputStream inputStream = this.getClass().getResourceAsStream("SagLicVersion.properties")) {
    		// ... keep the "x" defaults when the version resource is missing
    		if (inputStream != null) {
    			// A read failure jumps to the empty catch, leaving every version part at its "x"
    			// default.
    			properties.load(inputStream);
    			
    			majorVersion = properties.getProperty("build.version.major", "x");
    			minorVersion = properties.getProperty("build.version.minor", "x");
    			microVersion = properties.getProperty("build.version.micro", "x");
    			patchVersion = properties.getProperty("build.version.patch", "x");
    		}
    	} catch (IOException e) {
    	}
    	
    	// The os.* values here are the raw system properties, not the lowercased names LICcheckOS
    	// matches against.
    	out.println("================= Software AG License Data ================="
    		+ "\nSales Information"
    		+ "\n     Serial Number        : " + serialNumber
    		+ "\n     Customer ID          : " + customerId
    		+ "\n     Customer Name        : " + customerName
    		+ "\nProduct Information"
    		+ "\n     Product Name         : " + productName
    		+ "\n     Product Code         : " + productCode
    		+ "\n     Operating System     : " + os
    		+ "\n     Product Version      : " + productVersion
    		+ "\n     Product Usage        : " + productUsage
    		+ "\n     Expiration Date      : " + expirationDate
    		+ "\nLicense Information"
    		+ "\n     License Type         : " + licenseType
    		+ "\n     License Type Details : " + licenseTypeDetails
    		+ "\n     Standard License     : " + standardLicenseType
    		+ "\n     Subscription License : " + subscriptionLicenseType
    		+ "\n     Test License         : " + testLicenseType
    		+ "\n     Emergency License    : " + emergencyLicenseType
    		+ "\n     Price Unit           : " + priceUnit
    		+ "\n     Price Quantity       : " + priceQuantity
    		+ "\n     Extended Rights      : " + extendedRights
    		+ "\n     License Version      : " + licenseVersion
    		+ "\nJava System Properties"
    		+ "\n     os.name              : " + System.getProperty("os.name"   , "UNASSIGNED")
    		+ "\n     os.version           : " + System.getProperty("os.version", "UNASSIGNED")
    		+ "\n     os.arch              : " + System.getProperty("os.arch"   , "UNASSIGNED")
    		+ "\nSaglic Properties"
    		+ "\n     Saglic version       : " + majorVersion + "." + minorVersion + "." + microVersion + "." + patchVersion
    		+ "\n==================== End License Data ======================");
    }
}
