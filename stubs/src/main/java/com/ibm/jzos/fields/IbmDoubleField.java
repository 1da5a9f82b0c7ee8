/*
 * STAND-IN for IBM JZOS (com.ibm.jzos.fields.IbmDoubleField), which Maven Central does not serve.
 * Only the members that JopazHelper calls: an 8 byte IBM hexadecimal floating point number
 * (sign bit, 7 bit excess-64 exponent of 16, 56 bit fraction).
 */
package com.ibm.jzos.fields;

import java.nio.ByteBuffer;

public class IbmDoubleField {

    private static final int FRACTION_BITS = 56;

    private final int offset;

    public IbmDoubleField(int offset) {
        this.offset = offset;
    }

    public void putDouble(double value, byte[] bytes) {
        ByteBuffer.wrap(bytes).putLong(offset, toHfp(value, FRACTION_BITS));
    }

    public double getDouble(byte[] bytes) {
        return fromHfp(ByteBuffer.wrap(bytes).getLong(offset), FRACTION_BITS);
    }

    /** The hexadecimal floating point bits of value with a fraction of fractionBits bits. */
    static long toHfp(double value, int fractionBits) {
        if (value == 0) {
            return 0;
        }
        long sign = value < 0 ? 1 : 0;
        double magnitude = Math.abs(value);
        int exponent = Math.floorDiv(Math.getExponent(magnitude), 4) + 1; // 1/16 <= fraction < 1
        long fraction = Math.round(Math.scalb(magnitude, fractionBits - 4 * exponent));
        if (fraction >= 1L << fractionBits) { // rounded up to 1
            fraction >>>= 4;
            exponent++;
        }
        return sign << (fractionBits + 7) | (long) (exponent + 64) << fractionBits | fraction;
    }

    static double fromHfp(long bits, int fractionBits) {
        long fraction = bits & ((1L << fractionBits) - 1);
        int exponent = (int) (bits >>> fractionBits & 0x7f) - 64;
        double value = Math.scalb((double) fraction, 4 * exponent - fractionBits);
        return (bits >>> (fractionBits + 7) & 1) != 0 ? -value : value;
    }
}
