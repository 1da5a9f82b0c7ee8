/*
 * STAND-IN for IBM JZOS (com.ibm.jzos.fields.BinaryAsIntField), which Maven Central does not serve.
 * Only the members that JopazHelper calls: a big-endian signed 4 byte binary.
 */
package com.ibm.jzos.fields;

import java.nio.ByteBuffer;

public class BinaryAsIntField {

    private final int offset;

    public BinaryAsIntField(int offset) {
        this.offset = offset;
    }

    public void putInt(int value, byte[] bytes) {
        ByteBuffer.wrap(bytes).putInt(offset, value);
    }

    public int getInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt(offset);
    }
}
