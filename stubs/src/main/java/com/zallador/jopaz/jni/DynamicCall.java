/*
 * STAND-IN for the z/OS native call bridge of Jopaz and its load modules, which exist only on z/OS.
 * It does the modules' work on this machine:
 *   JPZDSNAM  the data set names of a DD, read from the environment variable DD_<ddname>
 *             (comma-separated, in concatenation order); return code 8 when the DD is not allocated
 *   JPZLICCK  the z/OS license check: always refuses with return code 8
 *   any other module is not found: return code 16
 */
package com.zallador.jopaz.jni;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class DynamicCall {

	private static final long RC_OK = 0;
	private static final long RC_REFUSED = 8;
	private static final long RC_MODULE_NOT_FOUND = 16;

	// JPZDSNAM area: function code (2), DD name (8), output length (2), output area
	private static final int DDNAME_OFFSET = 2;
	private static final int DDNAME_LENGTH = 8;
	private static final int HEADER_LENGTH = 12;

	/**
	 * Calls the module; its output is left in the parameters' byte arrays
	 * @return the module's return code
	 */
	public long call(String program, ArrayList<JPZParameterDescriptor> args)
	{
		if ("JPZDSNAM".equals(program))
		{
			return dataSetNames(args.get(0).getByteArray());
		}
		if ("JPZLICCK".equals(program))
		{
			return RC_REFUSED;
		}
		return RC_MODULE_NOT_FOUND;
	}

	private long dataSetNames(byte[] area)
	{
		String function = JopazHelper.bytesToString(Arrays.copyOfRange(area, 0, DDNAME_OFFSET));
		String ddname = JopazHelper.bytesToString(Arrays.copyOfRange(area, DDNAME_OFFSET, DDNAME_OFFSET + DDNAME_LENGTH));
		String dataSets = System.getenv("DD_" + ddname);
		if (!"DS".equals(function) || dataSets == null)
		{
			return RC_REFUSED;
		}
		int outputLength = ByteBuffer.wrap(area).getShort(DDNAME_OFFSET + DDNAME_LENGTH);
		byte[] output = JopazHelper.stringToBytes(dataSets);
		System.arraycopy(output, 0, area, HEADER_LENGTH, Math.min(output.length, outputLength));
		return RC_OK;
	}
}
