/*
 * Round-trips values through the JopazHelper conversions between Java values and their byte forms:
 * EBCDIC strings, big-endian binary integers, IBM floating point, packed decimals, and the hex
 * print of call parameters.
 */
package com.zallador.jopaz.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.junit.Test;

public class JopazHelperTest {

    @Test
    public void binaryValuesComeBack() {
        // Trailing blanks are dropped when the bytes are turned back into a string.
        assertEquals("SYSLIB", JopazHelper.bytesToString(JopazHelper.stringToBytes("SYSLIB  ")));
        assertArrayEquals(new byte[] { (byte) 0xE2, (byte) 0xC4 }, JopazHelper.stringToBytes("SD")); // EBCDIC
        // ByteBuffer reads big-endian by default, so shortToBytes must write the high byte first.
        assertEquals(-12345, ByteBuffer.wrap(JopazHelper.shortToBytes((short) -12345)).getShort());
        assertEquals(Integer.MIN_VALUE, JopazHelper.bytesToInt(JopazHelper.intToBytes(Integer.MIN_VALUE)));
        assertEquals(-1234567890123L, JopazHelper.bytesToLong(JopazHelper.longToBytes(-1234567890123L)));
    }

    @Test
    public void ibmFloatingPointValuesComeBack() {
        assertArrayEquals(new byte[] { 0x41, 0x10, 0, 0 }, JopazHelper.floatToBytes(1.0f));
        assertArrayEquals(new byte[] { (byte) 0xC2, 0x76, (byte) 0xA0, 0 }, JopazHelper.floatToBytes(-118.625f));
        for (float f : new float[] { 0f, 1.0f, -118.625f, 3.0e-5f, 6.5e20f }) {
            // Floats must come back within a relative error of 1e-6 and doubles exactly, including
            // very small and very large magnitudes.
            assertEquals(f, JopazHelper.bytesToFloat(JopazHelper.floatToBytes(f)), Math.abs(f) * 1e-6f);
        }
        for (double d : new double[] { 0, 0.1, -118.625, Math.PI * 1e-40, 1e60 }) {
            assertEquals(d, JopazHelper.bytesToDouble(JopazHelper.doubleToBytes(d)), 0);
        }
    }

    @Test
    public void packedDecimalsKeepTheirDigits() {
        byte[] packed = JopazHelper.bigDecimalToBytes(new BigDecimal("-12345.67"));
        // The scale is not kept, so -12345.67 reads back as -1234567.
        assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x7D }, packed);
        assertEquals(new BigDecimal("-1234567"), JopazHelper.bytesToBigDecimal(packed));
        byte[] even = JopazHelper.bigDecimalToBytes(new BigDecimal("1234"));
        // Four digits plus the sign half byte need three bytes.
        assertEquals(3, JopazHelper.getBigDecimalNumberOfBytes(new BigDecimal("1234")));
        assertEquals(new BigDecimal("1234"), JopazHelper.bytesToBigDecimal(even));
    }

    @Test
    public void parametersArePrintedInHex() {
        ArrayList<JPZParameterDescriptor> args = new ArrayList<JPZParameterDescriptor>();
        args.add(new JPZParameterDescriptor(JopazHelper.intToBytes(0x0102ABCD), true, 0, 4));
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            JopazHelper.printParameterValues(args);
        } finally {
            System.setOut(stdout);
        }
        // The int is printed high byte first, so 0x0102ABCD appears as 0102ABCD, after a line
        // naming the by-value flag.
        assertEquals(String.format("Function call is isByValue: true%nParameter value: 0102ABCD%n"), out.toString());
    }
}
