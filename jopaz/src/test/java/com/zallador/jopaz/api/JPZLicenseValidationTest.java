/*
 * Tests JPZLicenseValidation on a missing file, a license whose key does not match it, the
 * user.home default and the z/OS check. Each test checks the boolean result, the error message
 * with its message number, the return code and, where it matters, what was written to System.out.
 */
package com.zallador.jopaz.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zallador.jopaz.license.JopazLicenseCheck;

public class JPZLicenseValidationTest {

    /**
     * Shared by all tests; log() returns what was captured and clears it, so tests call it before
     * a step to drop earlier output.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void captureLog() {
        // the license messages are written to System.out
        System.setOut(new PrintStream(out, true));
    }

    private String log() {
        String text = out.toString();
        out.reset();
        return text;
    }

    @Test
    public void nothingBeforeTheCheck() {
        assertEquals("License check was not executed", new JPZLicenseValidation().getErrorMessage());
    }

    @Test
    public void missingLicenseFile() {
        // Given a folder, the check looks for jopaz-developer.xml inside it, and the messages name
        // that file's absolute path.
        String path = new File(folder.getRoot(), "jopaz-developer.xml").getAbsolutePath();
        JPZLicenseValidation validation = new JPZLicenseValidation();
        log();
        assertFalse(validation.validatePluginLicense(folder.getRoot().getPath()));
        assertEquals("1008 0001: The license file " + path + " could not be found.", validation.getErrorMessage());
        assertTrue(log().contains("The license key file " + path + " could not be found."));
        // The logged text says "license key file" while the error message says "license file"; a
        // missing file gives return code -1.
        assertEquals(-1, validation.getLicenseCheckReturnCode());
        validation.printFilePath();
        assertTrue(log().contains(path));
    }

    @Test
    public void unsignedLicenseFile() throws Exception {
        File file = new File(folder.getRoot(), "jopaz-developer.xml");
        Files.write(file.toPath(), ("<License><LicenseKey>00000000000000000000000000000000</LicenseKey>"
                + "<Component Id=\"ProductInfo\"><ProductCode>JPZ</ProductCode><OS>any</OS>"
                + "<ExpirationDate>2099/12/31</ExpirationDate></Component></License>")
                .getBytes(StandardCharsets.US_ASCII));
        JPZLicenseValidation validation = new JPZLicenseValidation();
        assertFalse(validation.validatePluginLicense(folder.getRoot().getPath()));
        // Message 0005 is expected for a key that does not match the license; such a license
        // prints nothing and reports no days until expiry.
        assertTrue(validation.getErrorMessage(), validation.getErrorMessage().startsWith("1008 0005: "));
        log();
        validation.printLicense();
        assertEquals("", log());
        assertEquals("", new JopazLicenseCheck(file.getPath()).getDaysUntilExpirationDate(30));
    }

    @Test
    public void licenseFolderDefaultsToUserHome() {
        // Skipped when JOPAZ_LICENSE is set, because that variable is looked at before user.home.
        Assume.assumeTrue(System.getenv("JOPAZ_LICENSE") == null);
        String home = System.getProperty("user.home");
        System.setProperty("user.home", folder.getRoot().getPath());
        try {
            JPZLicenseValidation validation = new JPZLicenseValidation();
            assertFalse(validation.validatePluginLicense());
            assertTrue(validation.getErrorMessage().contains(folder.getRoot().getAbsolutePath()));
        } finally {
            // Restored in finally, so a failed assertion does not leave the temporary folder as
            // home for later tests.
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void zosLicenseIsRefused() {
        JPZLicenseValidation validation = new JPZLicenseValidation();
        // No z/OS license check succeeds here, and the nonzero return code must appear in the
        // message.
        assertFalse(validation.validateZOSLicense());
        int returnCode = validation.getLicenseCheckReturnCode();
        assertNotEquals(0, returnCode);
        assertTrue(validation.getErrorMessage().contains(Integer.toString(returnCode)));
    }
}
