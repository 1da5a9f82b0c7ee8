package com.zallador.jopaz.api;

import com.zallador.jopaz.license.AbstractLicenseCheck;
import com.zallador.jopaz.license.JopazLicenseCheck;
import com.zallador.jopaz.license.JopazLicenseZOS;

/**
 * The JPZLicenseValidation class is a wrapper class that provides an interface to the 
 * Jopaz licensing API.
 */
public class JPZLicenseValidation {
    private boolean isValid; // return value
    /**
     * Every getter below switches on this value, so it always reflects the last validate call,
     * even though both checker fields may hold objects from earlier calls.
     */
    private int licCheckMethod = -1; // -1 unknown, 0 zOS, 1 Plugin
    private String licensePath;
    private AbstractLicenseCheck jopazLicenseCheck;
    private JopazLicenseZOS jopazLicenseZOS;

    public JPZLicenseValidation()
    {
        isValid     = false;
        licensePath = "";
    }
    
    /**
     * Checks a license on a Z/OS mainframe.
     * @return true for valid license, false for invalid license
     */
    public boolean validateZOSLicense()
    {
        // Reset first so a failed or aborted check never returns the result of a previous call.
        isValid = false;
        
        checkzOSLicense();
        
        return isValid;
    }
    
    private void checkzOSLicense()
    {
        licCheckMethod = 0;
        // A new checker is created on every call, so its error message and return code come only
        // from this check.
        jopazLicenseZOS = new JopazLicenseZOS();
        jopazLicenseZOS.check();
        isValid = jopazLicenseZOS.hasLicense();
    }
    
    /**
     * Checks a Jopaz Eclipse plugin license by reading the environment variable JOPAZ_LICENSE.
     * If the environment variable JOPAZ_LICENSE is not set, then the user.home variable is 
     * used as the default license location.
     * @return true for valid license, false for invalid license
     */
    public boolean validatePluginLicense()
    {
        isValid = false;
        // May be null when JOPAZ_LICENSE is unset and reading user.home is refused.
        licensePath = getJopazLicenseEnv(); // read JOPAZ_LICENSE
        
        checkPluginLicense();
        
        return isValid;
    }
    
    /**
     * Tries to read JOPAZ_LICENSE environment variable.
     * If the variable is not set then uses System.getProperty("user.home") 
     * to read the location of the license file.
     * @return the license location
     */
    private String getJopazLicenseEnv()
    {
        // Stays "" when reading the environment throws a SecurityException.
        String jopazLicense = "";
        try
        {
            jopazLicense = System.getenv("JOPAZ_LICENSE");
            if (jopazLicense == null)
            {
                jopazLicense = System.getProperty("user.home");
            }
        }
        catch (NullPointerException | SecurityException je)
        {
        	// unable to read jopaz environment variable
        }
        
        return jopazLicense;
    }
    
    /**
     * Checks a Jopaz Eclipse plugin license using a given location
     * @return true for valid license, false for invalid license
     */
    public boolean validatePluginLicense(final String licensePath)
    {
        isValid = false;
        
        this.licensePath = licensePath;
        
        checkPluginLicense();
        
        return isValid;
    }
    
    private void checkPluginLicense()
    {
        licCheckMethod = 1;
        
        jopazLicenseCheck = new JopazLicenseCheck(licensePath);
        jopazLicenseCheck.check();
        isValid = jopazLicenseCheck.hasLicense();
    }
    
    /**
     * If a Jopaz Eclipse license check was performed, then afterwards
     * calling printFilePath will print the path of the license file that was used. 
     */
    public void printFilePath()
    {
        if (jopazLicenseCheck != null && licCheckMethod == 1)
        {
            jopazLicenseCheck.printLicensePath();
        }
    }
    
    /**
     * If a license check was performed for Eclipse Jopaz plugin, then after the check 
     * calling printLicense it will output  the license details.
     *    
     */
    public void printLicense()
    {
        if (jopazLicenseCheck == null || licCheckMethod == 0)
        {
            return;
        }
        
        jopazLicenseCheck.printLicense();
    }
    
    /**
     * If the validation is not successful then an error message is returned.
     * The error message explains what failed during the license validation process.
     * @return the error message
     */
    public String getErrorMessage()
    {
        // Both fields are null only if no validate method has run yet.
        if (jopazLicenseCheck == null && jopazLicenseZOS == null)
        {
            return "License check was not executed";
        }
        
        String message = "No error message available";
        
        // With -1 the default message is kept.
        switch( licCheckMethod )
        {
        case 0:
            message = jopazLicenseZOS.getErrorMessage();
            break;
        case 1:
            message = jopazLicenseCheck.getErrorMessage();
            break;
        default:
            break;
        }

        return message;
    }

    /**
     * Returns the return code from the license validation check.
     * For the plugin check the return code values are:
     *    
     *     0 : license is valid
     *    -1 : license is invalid
     *    
     * @return return code
     */
    public int getLicenseCheckReturnCode()
    {
        // -1 is also returned when no check has run yet.
        int code = -1;
        
        switch( licCheckMethod )
        {
        case 0:
            code = jopazLicenseZOS.getZOSReturnCode();
            break;
        case 1:
            // Only 0 and -1 are produced for the plugin check; the z/OS code is passed through
            // unchanged.
            code = jopazLicenseCheck.hasLicense() ? 0 : -1;
            break;
        default:
            break;
        }
        
        return code;
    }
}
