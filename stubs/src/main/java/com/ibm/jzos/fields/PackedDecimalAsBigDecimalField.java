/*
 * STAND-IN for IBM JZOS (com.ibm.jzos.fields.PackedDecimalAsBigDecimalField), which Maven Central
 * does not serve. Only the members that JopazHelper calls: packed decimal, two digits a byte and
 * the sign in the last nibble (C positive, D negative, F unsigned).
 */
package com.ibm.jzos.fields;

import java.math.BigDecimal;
import java.math.BigInteger;

public class PackedDecimalAsBigDecimalField {

    private final int offset;
    private final int precision;
    private final int scale;
    private final boolean signed;

    public PackedDecimalAsBigDecimalField(int offset, int precision, int scale, boolean signed) {
        this.offset = offset;
        this.precision = precision;
        this.scale = scale;
        this.signed = signed;
    }

    public int getByteLength() {
        return precision / 2 + 1;
    }

    public void putBigDecimal(BigDecimal value, byte[] bytes) {
        String digits = value.unscaledValue().abs().toString();
        int nibbles = getByteLength() * 2;
        int sign = !signed ? 0xF : value.signum() < 0 ? 0xD : 0xC;
        for (int i = 0; i < getByteLength(); i++) {
            bytes[offset + i] = (byte) (digitAt(digits, 2 * i, nibbles) << 4 | digitAt(digits, 2 * i + 1, nibbles));
        }
        bytes[offset + getByteLength() - 1] = (byte) (bytes[offset + getByteLength() - 1] & 0xF0 | sign);
    }

    /** The digit of nibble i, the digits standing right-aligned before the sign nibble. */
    private static int digitAt(String digits, int i, int nibbles) {
        int index = i - (nibbles - 1 - digits.length());
        return index >= 0 && index < digits.length() ? digits.charAt(index) - '0' : 0;
    }

    public BigDecimal getBigDecimal(byte[] bytes) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < getByteLength(); i++) {
            digits.append((bytes[offset + i] >> 4) & 0xF);
            if (i < getByteLength() - 1) {
                digits.append(bytes[offset + i] & 0xF);
            }
        }
        int sign = bytes[offset + getByteLength() - 1] & 0xF;
        BigInteger unscaled = new BigInteger(digits.toString());
        return new BigDecimal(sign == 0xD || sign == 0xB ? unscaled.negate() : unscaled, scale);
    }
}
