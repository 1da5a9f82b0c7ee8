package com.zallador.jopaz.jni;

/**
 * Helper class to store parameter data for the external call
 */
public class JPZParameterDescriptor {

	private byte[] byteArray;
	private boolean byValue;
	private int offset;
	private int length;

	/**
	 * @param byteArray
	 * @param byValue
	 * @param offset
	 * @param length
	 */
	public JPZParameterDescriptor(byte[] byteArray, boolean byValue, int offset, int length) {
		// The array is stored as given, and offset and length are not checked against its size.
		this.byteArray = byteArray;
		this.byValue = byValue;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * @return the byteArray
	 */
	public byte[] getByteArray() {
		return byteArray;
	}

	/**
	 * @return the byValue
	 */
	public boolean isByValue() {
		return byValue;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}
	
}
