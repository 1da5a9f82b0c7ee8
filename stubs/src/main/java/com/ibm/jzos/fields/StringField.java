/*
 * STAND-IN for IBM JZOS (com.ibm.jzos.fields.StringField), which Maven Central does not serve.
 * Only the members that JopazHelper calls; text in EBCDIC (IBM-1047) as on z/OS.
 */
package com.ibm.jzos.fields;

import java.nio.charset.Charset;
import java.util.Arrays;

public class StringField {

    static final Charset EBCDIC = Charset.forName("IBM1047");

    private static final byte BLANK = " ".getBytes(EBCDIC)[0];

    private final int offset;
    private final int length;

    public StringField(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    /** Writes the string, padded with blanks to the field's length. */
    public void putString(String s, byte[] bytes) {
        byte[] text = s.getBytes(EBCDIC);
        Arrays.fill(bytes, offset, offset + length, BLANK);
        System.arraycopy(text, 0, bytes, offset, Math.min(text.length, length));
    }

    /** Reads the string without its trailing blanks. */
    public String getString(byte[] bytes) {
        int end = offset + length;
        while (end > offset && bytes[end - 1] == BLANK) {
            end--;
        }
        return new String(bytes, offset, end - offset, EBCDIC);
    }
}
