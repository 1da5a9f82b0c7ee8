/*
 * Runs each public SagLic check against broken inputs and expects each to throw SagLicException
 * with a given error code. The inputs are an unsigned license given as a file path and as text, a
 * missing file, a license without a key and an empty argument. The checks list keeps the cases
 * uniform, and refusal turns a throw into a returned exception.
 */
package com.zallador.common.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SagLicTest {

    // a license whose key is not its signature: every check must refuse it
    static final String UNSIGNED_LICENSE =
          "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<License>\n"
        + "  <LicenseKey>00000000000000000000000000000000</LicenseKey>\n"
        + "  <Component Id=\"SalesInfo\"><SerialNumber>0000012345</SerialNumber>"
        + "<LicenseTypeDetails>Test</LicenseTypeDetails></Component>\n"
        + "  <Component Id=\"ProductInfo\"><ProductCode>JPZ</ProductCode><OS>any</OS>"
        + "<ProductVersion>1.0</ProductVersion><ExpirationDate>unlimited</ExpirationDate></Component>\n"
        + "  <Component Id=\"LicenseInfo\"><LicenseType>Standard-Subscription</LicenseType></Component>\n"
        + "</License>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SagLic sagLic = new SagLic();

    /**
     * A functional interface of its own, since the standard ones cannot throw the checked
     * SagLicException.
     */
    interface Check {
        void run(String license) throws SagLicException;
    }

    /**
     * printLicInfo writes into a discarded stream, so only its exception matters.
     */
    private final Check[] checks = {
        license -> sagLic.LICreadParameter(license, "ProductInfo", "ProductCode"),
        license -> sagLic.LICcheckOS(license, "ProductInfo"),
        license -> sagLic.LICcheckExpiration(license, "ProductInfo"),
        license -> sagLic.checkVersion(license, "ProductInfo", "1.0"),
        license -> sagLic.checkSubscription(license, "LicenseInfo"),
        license -> sagLic.checkTestLicense(license, "SalesInfo"),
        license -> sagLic.checkEmergencyLicense(license, "SalesInfo"),
        license -> sagLic.isExpirationDateUnlimited(license, "ProductInfo"),
        license -> sagLic.getExpirationDate(license, "ProductInfo"),
        license -> sagLic.getDaysUntilExpirationDate(license, "ProductInfo"),
        license -> sagLic.printLicInfo(license, new PrintStream(new ByteArrayOutputStream())),
    };

    private static SagLicException refusal(Check check, String license) {
        try {
            check.run(license);
        } catch (SagLicException e) {
            return e;
        }
        fail("the check passed");
        // Not reached, because fail throws; the compiler still needs a return.
        return null;
    }

    private String write(String content) throws Exception {
        // newFile fails if the file already exists, so each test can write only one license.
        File file = folder.newFile("license.xml");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        return file.getPath();
    }

    @Test
    public void unsignedLicenseIsRefusedByEveryCheck() throws Exception {
        String file = write(UNSIGNED_LICENSE);
        for (Check check : checks) {
            assertEquals(SagLic.LIC_KEYINVALID, refusal(check, file).getErrorCode());
            // Each check accepts the license as a file path or as the XML text itself, and both
            // forms must be refused the same way.
            assertEquals(SagLic.LIC_KEYINVALID, refusal(check, UNSIGNED_LICENSE).getErrorCode());
        }
    }

    @Test
    public void missingFileIsNamedInTheRefusal() {
        String missing = new File(folder.getRoot(), "missing.xml").getPath();
        for (Check check : checks) {
            SagLicException e = refusal(check, missing);
            assertEquals(SagLic.LIC_FILENOTFOUND, e.getErrorCode());
            // Every check must report the missing path in its message, not only the code.
            assertTrue(e.getMessage(), e.getMessage().contains(missing));
        }
    }

    @Test
    public void licenseWithoutKeyIsRefused() throws Exception {
        // Removes the whole LicenseKey element; the signature check on the text and the first
        // check on a file must then both report LIC_NOKEY.
        String noKey = UNSIGNED_LICENSE.replaceAll("<LicenseKey>.*</LicenseKey>", "");
        assertEquals(SagLic.LIC_NOKEY, refusal(sagLic::LICcheckSignature, noKey).getErrorCode());
        assertEquals(SagLic.LIC_NOKEY, refusal(checks[0], write(noKey)).getErrorCode());
    }

    @Test
    public void emptyArgumentsAreRefused() {
        for (Check check : checks) {
            assertEquals(SagLic.LIC_MISSINGPARAMS, refusal(check, "").getErrorCode());
        }
        assertEquals(SagLic.LIC_MISSINGPARAMS, refusal(sagLic::LICcheckSignature, "").getErrorCode());
    }

    @Test
    public void signatureIsNeverGenerated() {
        assertEquals(SagLic.LIC_EXTERNALBUILD, refusal(sagLic::LICgenSignature, UNSIGNED_LICENSE).getErrorCode());
        // An empty argument gives LIC_MISSINGPARAMS, not LIC_EXTERNALBUILD, so the argument is
        // checked before generation is refused.
        assertEquals(SagLic.LIC_MISSINGPARAMS, refusal(sagLic::LICgenSignature, "").getErrorCode());
    }
}
