/*
 * Checks that only product code JPZ is accepted, and how license error codes map to numbered
 * message texts with their detail.
 */
package com.zallador.jopaz.license;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JopazLicenseCheckTest {

    private final JopazLicenseCheck check = new JopazLicenseCheck("jopaz-developer.xml");

    @Test
    public void onlyTheJopazProductCodeIsLicensed() {
        assertEquals(0, check.checkProductCode("JPZ"));
        assertEquals(AbstractLicenseCheck.LICI_COMPONENTNOTLICENSED, check.checkProductCode("NAT"));
        // A null code is refused, since "JPZ".equals(null) is false.
        assertEquals(AbstractLicenseCheck.LICI_COMPONENTNOTLICENSED, check.checkProductCode(null));
        assertEquals("1008 0008: The license is not valid for Jopaz.",
                check.reportError(check.mapError(AbstractLicenseCheck.LICI_COMPONENTNOTLICENSED), null));
    }

    @Test
    public void messagesCarryTheirDetail() {
        // Code 8 maps to message 0002 and code 9 to 0003, with the detail placed into the text.
        assertEquals("1008 0002: The license has expired (DATE: 2020/01/31).",
                check.reportError(check.mapError(8), "DATE: 2020/01/31"));
        assertEquals("1008 0003: The license is not valid for this operating system. (detail)",
                check.reportError(check.mapError(9), "detail"));
        // An unknown key comes back between exclamation marks.
        assertEquals("!0042!", LicenseMessages.getString("0042"));
    }
}
