/*
 * STAND-IN for IBM JZOS (com.ibm.jzos.fields.IbmFloatField), which Maven Central does not serve.
 * Only the members that JopazHelper calls: a 4 byte IBM hexadecimal floating point number.
 */
package com.ibm.jzos.fields;

import java.nio.ByteBuffer;

public class IbmFloatField {

    private static final int FRACTION_BITS = 24;

    private final int offset;

    public IbmFloatField(int offset) {
        this.offset = offset;
    }

    public void putFloat(float value, byte[] bytes) {
        ByteBuffer.wrap(bytes).putInt(offset, (int) IbmDoubleField.toHfp(value, FRACTION_BITS));
    }

    public float getFloat(byte[] bytes) {
        return (float) IbmDoubleField.fromHfp(ByteBuffer.wrap(bytes).getInt(offset) & 0xffffffffL, FRACTION_BITS);
    }
}
