/*
 * STAND-IN for IBM JZOS (com.ibm.jzos.fields.BinaryAsLongField), which Maven Central does not serve.
 * Only the members that JopazHelper calls: a big-endian signed 8 byte binary.
 */
package com.ibm.jzos.fields;

import java.nio.ByteBuffer;

public class BinaryAsLongField {

    private final int offset;

    public BinaryAsLongField(int offset) {
        this.offset = offset;
    }

    public void putLong(long value, byte[] bytes) {
        ByteBuffer.wrap(bytes).putLong(offset, value);
    }

    public long getLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong(offset);
    }
}
