package com.zallador.jopaz.jni;

import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.BinaryAsLongField;
import com.ibm.jzos.fields.IbmDoubleField;
import com.ibm.jzos.fields.IbmFloatField;
import com.ibm.jzos.fields.PackedDecimalAsBigDecimalField;
import com.ibm.jzos.fields.StringField;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The JopazHelper class provides various methods for data conversion between the java internal
 * format and the zOS internal format.
 */
public class JopazHelper {
	

	/**
	 * Sizes in bytes of the z/OS fields. SIZE_OF_CHAR is the Java char size, while stringToBytes
	 * uses one byte per character.
	 */
	public static final int SIZE_OF_BYTE   = 1; // byte:  -128 to 127
	public static final int SIZE_OF_SHORT  = 2; // short: -32,768  to 32,767
	public static final int SIZE_OF_INT    = 4; // int:   -2,147,483,648 to 2,147,483,647
	public static final int SIZE_OF_LONG   = 8; // long:  -9,223,372,036,854,775,808 to 9,223,372,036,854,775,807
	public static final int SIZE_OF_FLOAT  = 4;
	public static final int SIZE_OF_DOUBLE = 8;
	public static final int SIZE_OF_CHAR   = 2;
	
	/**
	 * Converts the String to a byte array
	 * @param s the string to be converted
	 * @return the new byte array
	 */
	public static byte[] stringToBytes(String s)
	{
		// One byte per character, in the field's encoding; the test expects EBCDIC, "SD" as E2 C4.
		byte[] byteArray = new byte[s.length()];
		StringField stringField = new StringField ( 0, s.length() );
		stringField.putString( s, byteArray );
		
		return byteArray;
	}
	
	/**
	 * Converts the short to a byte array (always 2 bytes)
	 * @param s the short to be converted
	 * @return the new byte array
	 */
	public static byte[] shortToBytes(short s)
	{
        // ByteBuffer writes big-endian by default, so -12345 becomes CF C7.
        ByteBuffer bb = ByteBuffer.allocate(SIZE_OF_SHORT);
        bb.putShort(s);
		return bb.array();
	}
	
	/**
	 * Converts the int to a byte array (always 4 bytes)
	 * @param i the integer to be converted
	 * @return the new byte array
	 */
	@SuppressWarnings("unused")
	public static byte[] intToBytes(int i)
	{	
		// Four-byte big-endian binary. Integer.MIN_VALUE comes back unchanged.
		BinaryAsIntField binaryAsIntField = new BinaryAsIntField ( 0 ); // Binary Integer.
		byte[] byteArray = new byte[SIZE_OF_INT]; 

		binaryAsIntField.putInt( i, byteArray );
		
		return byteArray;
	}
	
	/**
	 * Converts a long value to a byte array (always 8 bytes)
	 * @param l the long to be converted
	 * @return the new byte array
	 */
	@SuppressWarnings("unused")
	public static byte[] longToBytes(long l)
	{	
		BinaryAsLongField binaryAsLongField = new BinaryAsLongField ( 0 ); 
		byte[] byteArray = new byte[SIZE_OF_LONG]; 

		binaryAsLongField.putLong( l, byteArray );
		
		return byteArray;
	}
	
	/**
	 * Converts a float value to a byte array (always 4 bytes)
	 * @param f the float to be converted
	 * @return the new byte array
	 */
	@SuppressWarnings("unused")
	public static byte[] floatToBytes(float f)
	{
		// IBM hexadecimal floating point, not IEEE 754: 1.0f becomes 41 10 00 00, as the test
		// expects.
		IbmFloatField h1FloatField = new IbmFloatField( 0 );
		byte[] byteArray = new byte[SIZE_OF_FLOAT];

		h1FloatField.putFloat( f, byteArray );
		
		return byteArray;
	}

	/**
	 * Converts a double value to a byte array (always 8 bytes)
	 * @param d the double to be converted
	 * @return the new byte array
	 */
	@SuppressWarnings("unused")
	public static byte[] doubleToBytes(double d)
	{
		// IBM hexadecimal double of 8 bytes. The test expects its values back exactly.
		IbmDoubleField h1DoubleField = new IbmDoubleField( 0 );
		byte[] byteArray = new byte[SIZE_OF_DOUBLE];

		h1DoubleField.putDouble( d, byteArray );
		
		return byteArray;
	}
	
	/**
	 * Converts a BigDecimal value to a byte array
	 * @param bd the BigDecimal to be converted
	 * @return the new byte array
	 */
	@SuppressWarnings("unused")
	public static byte[] bigDecimalToBytes(BigDecimal bd)
	{
		int offset = 0;
		// Packed decimal takes one nibble per digit plus a sign nibble, rounded up to whole bytes.
		// -12345.67 has precision 7, so 8 nibbles make 4 bytes.
		int precision = bd.precision();
		// The scale shapes the field but is not stored in the bytes, so the decimal point is lost
		// on the way back.
		int scale = bd.scale();
		boolean signed = true;

		PackedDecimalAsBigDecimalField field = new PackedDecimalAsBigDecimalField ( offset, precision, scale, signed );
		byte[] byteArray = new byte[field.getByteLength()]; // number of bytes will differ based on the BigDecimal length and precision

		field.putBigDecimal( bd, byteArray );
		
		return byteArray;
	}
	
	/**
	 * Converts a byte array to a String
	 * @param b the byte array to be converted
	 * @return the String
	 */
	public static String bytesToString(byte[] b)
	{
		// The field spans the whole array. The test expects trailing blanks to be dropped: "SYSLIB
		// " returns "SYSLIB".
		StringField stringField = new StringField ( 0, b.length );
		
		return stringField.getString( b );
	}
	
	/**
	 * Converts a byte array to a integer value
	 * @param b the byte array containing the integer value
	 * @return the integer value
	 */
	public static int bytesToInt(byte[] b)
	{
		BinaryAsIntField binaryAsIntField = new BinaryAsIntField ( 0 );
		return binaryAsIntField.getInt( b );
	}
	
	/**
	 * Converts a byte array to a long value
	 * @param b the byte array containing the long value
	 * @return the long value
	 */
	public static long bytesToLong(byte[] b)
	{
		BinaryAsLongField binaryAsLongField = new BinaryAsLongField (0); 
		return binaryAsLongField.getLong( b );
	}
	
	/**
	 * Converts a byte array to a float value
	 * @param b the byte array containing the float value
	 * @return the float value
	 */
	@SuppressWarnings("unused")
	public static float bytesToFloat(byte[] b)
	{
		IbmFloatField h1FloatField = new IbmFloatField( 0 );
		return h1FloatField.getFloat( b );
	}
	
	/**
	 * Converts a byte array to a double value
	 * @param b the byte array containing the double value
	 * @return the double value
	 */
	@SuppressWarnings("unused")
	public static double bytesToDouble(byte[] b)
	{
		IbmDoubleField h1DoubleField = new IbmDoubleField( 0 );
		return h1DoubleField.getDouble( b );
	}
	
	/**
	 * Converts a byte array to a BigDecimal value
	 * @param b the byte array containing the BigDecimal value
	 * @return the BigDecimal value
	 */
	@SuppressWarnings("unused")
	public static BigDecimal bytesToBigDecimal(byte[] b)
	{
		int offset = 0;
		// Two digits per byte minus the sign nibble, so 4 bytes give 7 digits. Scale is 0, so
		// -12345.67 packed reads back as -1234567.
		int precision = b.length * 2 - 1;
		int scale = 0;
		boolean signed = true;
		
		PackedDecimalAsBigDecimalField field = new PackedDecimalAsBigDecimalField ( offset, precision, scale, signed );
		return field.getBigDecimal( b );
		
	}
	
	/**
	 * Calculates the number of byte for the byte array that would be created/used for the BigDecimal
	 * @param bd looks up the length and precision for this BigDecimal
	 * @return the number of bytes 
	 */
	public static int getBigDecimalNumberOfBytes(BigDecimal bd)
	{
		int offset = 0;
		int precision = bd.precision();
		int scale = bd.scale();
		boolean signed = true;
		
		// Same field definition as bigDecimalToBytes, so this equals that array's length. 1234
		// needs 5 nibbles, giving 3 bytes.
		PackedDecimalAsBigDecimalField field = new PackedDecimalAsBigDecimalField ( offset, precision, scale, signed );
		
		return field.getByteLength();
	}

	
	/**
	 * Prints isByValue and the bytes in upper-case hex for each parameter, e.g. 0x0102ABCD as
	 * "0102ABCD".
	 */
	public static void printParameterValues(ArrayList<JPZParameterDescriptor> args)
	{
		String hex = "";
		for (JPZParameterDescriptor parmDesc : args)
		{
			// Reset for each parameter, so every line shows only that parameter's bytes.
			hex = ""; // clear hex
			byte[] bytes = parmDesc.getByteArray();
			boolean byValue = parmDesc.isByValue();
			
			for (byte b : bytes)
			{
				// A negative byte is formatted as unsigned by Formatter, so (byte) 0xAB prints
				// "AB", not "FFFFFFAB".
				hex += String.format("%02X", b);
			}
			System.out.println("Function call is isByValue: " + byValue);
			System.out.println("Parameter value: " + hex);
		}
	}
}
