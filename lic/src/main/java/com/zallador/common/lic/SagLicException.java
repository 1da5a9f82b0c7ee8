/*
 * Carries a license error code and builds the message from the code's name, its number and an
 * optional detail.
 */
package com.zallador.common.lic;

/**
 * Error of the license checks; the error code is one of the SagLic.LIC_* constants.
 */
public class SagLicException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Indexed by error code, so an entry's position is the code it names.
     */
    private static final String[] ERROR_NAMES = {
        "LIC_OK", "LIC_FILENOTFOUND", "LIC_NOKEY", "LIC_KEYINVALID", "LIC_PARAMNOTFOUND",
        "LIC_COMPONENTNOTFOUND", "LIC_MISSINGPARAMS", "LIC_EXTERNALBUILD", "LIC_EXPIRED",
        "LIC_INVALIDOS", "LIC_FILEREADERROR", "LIC_90DAYSCHECKNOTVALID", "LIC_SYSTEMERROR",
        "LIC_EXPUNLIMITED", "LIC_VERSIONMISMATCH", "LIC_NOSUBSCRIPTION", "LIC_NOTESTLICENSE",
        "LIC_NOEMERGENCYLICENSE" };

    private final int errorCode;

    public SagLicException(int errorCode) {
        this(errorCode, "");
    }

    public SagLicException(int errorCode, String detail) {
        // Example: code 8 with detail "x" gives "LIC_EXPIRED (8): x"; a null or empty detail
        // leaves off the colon part.
        super(errorName(errorCode) + " (" + errorCode + ")"
              + (detail == null || detail.length() == 0 ? "" : ": " + detail));
        this.errorCode = errorCode;
    }

    private static String errorName(int errorCode) {
        // Codes outside 0 to 17 are named LIC_ERROR.
        return errorCode >= 0 && errorCode < ERROR_NAMES.length ? ERROR_NAMES[errorCode] : "LIC_ERROR";
    }

    public int getErrorCode() {
        return errorCode;
    }
}
