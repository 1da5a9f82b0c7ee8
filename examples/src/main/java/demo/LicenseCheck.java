/*
 * Runs the plugin license check, on the folder argument when one is given and on the default
 * lookup otherwise, and prints its result, the license file path, the error message and the return
 * code. It then runs the z/OS check on the same validation object and prints the same three values
 * again.
 */
package demo;

import com.zallador.jopaz.api.JPZLicenseValidation;

/**
 * Validates the Jopaz developer license in the folder given as argument (else JOPAZ_LICENSE,
 * else user.home), then the z/OS license.
 */
public class LicenseCheck {

    public static void main(String[] args) {
        JPZLicenseValidation validation = new JPZLicenseValidation();
        boolean valid = args.length > 0 ? validation.validatePluginLicense(args[0])
                                        : validation.validatePluginLicense();
        System.out.println("plugin license valid: " + valid);
        validation.printFilePath();
        System.out.println("error message: " + validation.getErrorMessage());
        System.out.println("return code: " + validation.getLicenseCheckReturnCode());

        valid = validation.validateZOSLicense();
        System.out.println("z/OS license valid: " + valid);
        System.out.println("error message: " + validation.getErrorMessage());
        System.out.println("return code: " + validation.getLicenseCheckReturnCode());
    }
}
