/*
 * Wraps an MD5 MessageDigest: bytes are fed in with update, and digest returns the hash and resets
 * it for the next input.
 */
package com.zallador.common.lic;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the hashable license characters.
 */
public class SagLicMd5 {
    private final MessageDigest md5;

    public SagLicMd5() {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] input, int offset, int length) {
        md5.update(input, offset, length);
    }

    /**
     * @return the 16 byte digest
     */
    public byte[] digest() {
        return md5.digest();
    }
}
