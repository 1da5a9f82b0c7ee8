package com.zallador.jopaz.license;

import com.zallador.common.lic.SagLic;
import com.zallador.common.lic.SagLicException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The AbstractLicenseCheck class is a wrapper class for the SagLic class, which provides
 * an interface to the license validation functionality. It performs validation on the 
 * license file and determines if that license file is valid or not. 
 */
public abstract class AbstractLicenseCheck {

	/**
	 * Treated the same as code 4 in mapError, which uses the subclass's not-licensed code.
	 */
	protected static final int LICI_COMPONENTNOTLICENSED = 80;
	
	private static final String COLON = ": ";
	private static final String BLANK = " ";
	
	/** Prefix of all License errors */
	private static final String CLASS_LICENSE_MESSAGES       	= "1008";
	/**
	 * Four-digit codes that reportError writes after the "1008 " prefix.
	 */
	private static final String LIC_FILENOTFOUND            	= "0001";
	private static final String LIC_EXPIRED                 	= "0002";
	private static final String LIC_INVALIDOS               	= "0003";
	private static final String LIC_NOKEY                   	= "0004";
	private static final String LIC_KEYINVALID              	= "0005";
	private static final String LIC_INTERNAL                	= "0006";
	private static final String LIC_COMPONENTNOTFOUND      		= "0007";
	
	protected static final String LIC_PRODINFO = "ProductInfo";
	protected static final String LIC_PRODUCTCODE = "ProductCode";
	protected static final String LIC_FILE = "jopaz-developer.xml";
	protected boolean hasLicense;
	protected String errorMessage;
     // license expiration date
	private String expirationDate;
	protected final String licenseFileLocation;
	protected final SagLic saglic;
 /**
     * Constructor
	 * @param licenseFileLocation location of the license file
	 * @param saglic is the SagLic object used internally
	 */
	protected AbstractLicenseCheck( String licenseFileLocation, SagLic saglic)
	{
		if( licenseFileLocation == null )
		{
			throw new IllegalArgumentException( "Parameter 'licenseFileLocation' may not be null!");
		}
		// The null check comes first because buildLicensePath creates a File from the path, and
		// that throws on null.
		this.licenseFileLocation = buildLicensePath(licenseFileLocation);
		
		if ( saglic == null )
		{
			throw new IllegalArgumentException( "Parameter 'saglic' may not be null!");
		}
		this.saglic = saglic;
		
		this.errorMessage = "";
		
		// "-" until check() reads the ExpirationDate parameter.
		this.expirationDate = "-";
	}
	
    /**
     * Prints the license information for the current component
     */
	public void printLicense()
	{
		try
		{
			// A wrong file name throws code 1 and is swallowed, so nothing is printed.
			checkLicenseFileName();

            // The output is buffered so it goes to Dump.loga instead of a console stream.
            ByteArrayOutputStream licStream = new ByteArrayOutputStream();
            saglic.printLicInfo( licenseFileLocation, new PrintStream( licStream ) );
            Dump.loga( licStream.toString() );
        } 
		catch( SagLicException licEx )
		{
        }
	}
	
	/**
	 * Prints the path for license file
	 */
	public void printLicensePath()
	{
		Dump.loga("Specified path for license: " + licenseFileLocation);
	}
	
	/**
	 * Check if the expiration date lies within the offset (number of days from now).
	 *
	 * @param offset offset in days
	 *
	 * @return a log text is only produced if the expiration date of the Jopaz license
	 * is larger or equal to today and smaller or equal to today plus offset days.
	 *
	 */
	public String getDaysUntilExpirationDate( final int offset )
	{
		String logText = "";
		final SimpleDateFormat sdf = new SimpleDateFormat ( "yyyy/MM/dd" );

		try
		{
			checkLicenseFileName();
			final Calendar expirationDate1 = this.saglic.getExpirationDate(licenseFileLocation, LIC_PRODINFO);

			final Date date = expirationDate1.getTime();
			final String dateString = sdf.format(date);

			final int expirationDays = this.saglic.getDaysUntilExpirationDate(licenseFileLocation, LIC_PRODINFO);

			// offset 0 reports at any distance. With offset 30, 12 days left gives text and 45
			// days gives "". A negative day count never gives text.
			if (expirationDays <= offset || offset == 0)
			{
				if (expirationDays >= 0)
				{
					logText = "The Jopaz Developer license expiration date is " + dateString + ". " +
							  "The license will expire in " + expirationDays + " days.";
				}
			}
		}
		catch (SagLicException licEx)
		{
			// intentionally do nothing
		}
		return logText;
	}
	
	/**
     * Does the actual checking	
	 */
	public void check()
	{
		// initialize 
		this.errorMessage = "";
		this.hasLicense = false;
		int iErr = 0;

		try
		{
			// The inner try turns library errors into messages. The outer try maps any
			// RuntimeException to LIC_INTERNAL, and hasLicense stays false.
			try
	        {
	            // check, that a license for this OS is available
	            checkLicenseFileName();
	            saglic.LICcheckOS( licenseFileLocation, LIC_PRODINFO );
	            // The date is read before the expiration check so that an expired license still
	            // records its date.
	            this.expirationDate = this.saglic.LICreadParameter( licenseFileLocation, LIC_PRODINFO, "ExpirationDate" );
	            // check license expiration date
				saglic.LICcheckExpiration( licenseFileLocation, LIC_PRODINFO);
				// check license product code
				String productCode = null;
				// A failed read does not stop the check; checkProductCode receives null and
				// decides.
				try
				{
					productCode = this.saglic.LICreadParameter(licenseFileLocation, LIC_PRODINFO, LIC_PRODUCTCODE );
	            }
				catch (SagLicException licEx)
				{
					// productCode == null
	            }
				// check product code
				iErr = checkProductCode(productCode);
				// if thre are no error the check was positive
				this.hasLicense = !(iErr != 0);
			}
			catch( SagLicException licEx )
			{
				// handle exception (may set errorMessage and logs the error
				handleSagLicException(licEx);
	        }

			// a product code error is reported as error message
			if ( iErr != 0)
			{
				this.errorMessage = reportError( mapError( iErr ), null);
	        }
		}
		catch (RuntimeException e)
		{
			this.errorMessage = reportError( LIC_INTERNAL, e.toString() );
		}
        
	}

    /**
	 * checks the product code install on this machine with the product code in the license.
	 * @return  error code, 0 if the product code is valid.
	 */
	protected abstract int checkProductCode(final String productCode);
	
    /**
	 * @param sagLicException
	 */
	protected void handleSagLicException(final SagLicException sagLicException) {
		// any check error response with SagLicException message which should
		// be set in errorMessage
		this.hasLicense = false;
		final String message = sagLicException.getMessage();
		String detail = message;
		// Code 1 also comes from checkLicenseFileName. The detail is the full path, not the
		// library text.
		if (1 == sagLicException.getErrorCode())
		{
			// file not found message should contain the complete path
			detail = this.licenseFileLocation;
			Dump.log("The license key file " + this.licenseFileLocation + " could not be found.");
			this.errorMessage = reportError(mapError(sagLicException.getErrorCode()), detail);
		}
		else
		{
			// Code 8 keeps the message from "DATE:" to the end, for example "expired DATE: x"
			// gives "DATE: x". Without the marker the whole message is kept.
			if (8 == sagLicException.getErrorCode())
			{
				// expired message will contain date:
				// isolate date:
				final String pattern1 = "DATE:";
				final int pos1 = message.indexOf(pattern1);
				if (pos1 > -1)
				{
					detail = message.substring(pos1);
				}
				this.errorMessage = reportError( mapError(sagLicException.getErrorCode()), detail );
			}
			else
			{
				// Code 3 gets no detail text.
				if (3 == sagLicException.getErrorCode())
				{
					this.errorMessage = reportError(mapError(sagLicException.getErrorCode()), null);
				}
				else
				{
					this.errorMessage = reportError(mapError(sagLicException.getErrorCode()), sagLicException.toString());
				}
			}
		}
	}
	
    /**
	 * @param errorNumberString
	 * @param details
	 * @return
	 */
	protected String reportError(final String errorNumberString, final String details)
	{
		String filler;
		// Left-pads to four digits, for example "80" becomes "1008 0080: ...". Strings of four or
		// more characters are unchanged.
		switch (errorNumberString.length())
		{
        case 0:
                    filler = "0000";
                    break;
        case 1:
	                filler = "000";
	                break;
        case 2:
	                filler = "00";
	                break;
        case 3:
	                filler = "0";
	                break;
        default:
	                filler = "";
	    }
		String sError;
		// File-not-found and expired messages pass the detail into the message text. All other
		// codes append it in parentheses, and only when it is non-empty.
		if (LIC_FILENOTFOUND.equals(errorNumberString))
		{
			sError = CLASS_LICENSE_MESSAGES + BLANK + filler + errorNumberString + COLON + LicenseMessages.getString(errorNumberString, details);
		}
		else
		{
			if (LIC_EXPIRED.equals(errorNumberString))
			{
				sError = CLASS_LICENSE_MESSAGES + BLANK + filler + errorNumberString + COLON + LicenseMessages.getString(errorNumberString, details);
			}
			else
			{
				sError = CLASS_LICENSE_MESSAGES + BLANK + filler + errorNumberString + COLON + LicenseMessages.getString(errorNumberString);
				if (details != null && details.length() > 0)
				{
					sError += " (" + details + ")";
				}
			}
		}
		return sError;
	}

	/**
	 * Maps a numeric license error code to a four char string
	 * @param iError the error code to map
	 * @return mapped error code based on standard license library
	 */
	protected String mapError(int iError)
	{
		String sMapped;
		switch (iError)
		{
		case 1:                          sMapped = LIC_FILENOTFOUND;
		                                 break;
		case 2:                          sMapped = LIC_NOKEY;
		                                 break;
		case 3:                          sMapped = LIC_KEYINVALID;
		                                 break;
		case 6:                          sMapped = LIC_INTERNAL;
		                                 break;
		case 8:                          sMapped = LIC_EXPIRED;
		                                 break;
		case 9:                          sMapped = LIC_INVALIDOS;
		                                 break;
		case LICI_COMPONENTNOTLICENSED:
		case 4:                          sMapped = mapNotLicensedError();
		                                 break;
		case 5:                          sMapped = LIC_COMPONENTNOTFOUND;
		                                 break;
		// Unknown codes pass through as decimal text and are padded in reportError.
		default:                         sMapped = Integer.toString(iError); // for other unrecognized error codes as string
		                                 break;
		}
		return sMapped;
	}	
	
	/**
	 * Checks that the LicenseFile ends with jopaz-developer.xml
	 * @return true for correct format
	 * @throws SagLicException
	 */
	protected boolean checkLicenseFileName() throws SagLicException
	{
		// Both separators are accepted on every OS. Any other name is reported as code 1, the same
		// as a missing file.
		if (!this.licenseFileLocation.endsWith("/jopaz-developer.xml") &&
			!this.licenseFileLocation.endsWith("\\jopaz-developer.xml") )
		{
			throw new SagLicException(1);
		}
		return true;
	}

	/**
     * Builds the license file location. The specified licenseFileLocation may be
     * just a directory path or a path that contains the license file name.
     * <ul>
     * <li> if only a path to the license file location is provided, then the license file name is added
     * <li> otherwise the path is returned unchanged
     * </ul>
     * @param licenseFileLocation path provided by the user that should lead to a Jopaz license xml file
     * @return the licenseFileLocation containing the Jopaz license xml file 
     */
    private String buildLicensePath(String licenseFileLocation) {
    	String fileLocation = licenseFileLocation;
    	
    	// A path that is not an existing directory is returned unchanged. On an OS name matching
    	// none of the patterns, a directory is also returned unchanged and then fails the file
    	// name check.
    	String os = System.getProperty("os.name").toLowerCase();
    	
        File file = new File(fileLocation);
        if (file.isDirectory())
        {
        	if (os.indexOf("win") >= 0)
        	{
                fileLocation = file.getAbsolutePath() + "\\" + LIC_FILE; // correct windows path	
        	}
        	if (os.indexOf("nux") >= 0 || os.indexOf("nix") >= 0 || os.indexOf("z/os") >= 0)
        	{
                fileLocation = file.getAbsolutePath() + "/" + LIC_FILE; // correct linux/unix/z-os path
        	}
        }

    	return fileLocation;
	}

	/**
	 * Maps the product specific "not licensed" error
	 * @return four char string representing error code 
	 */
	protected abstract String mapNotLicensedError();

    /**
     * Return the license expiration date
     * @return expiration date
     */
	public String getExpirationDate() {
		return expirationDate;
	}

    /**
	 * return info if a valid license was found
	 * @return
	 */
	public boolean hasLicense() {
		return hasLicense;
	}

	/**
	 * return the errorMessage
	 * can be empty if hasLicense() is true - otherwise it contains the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

}
