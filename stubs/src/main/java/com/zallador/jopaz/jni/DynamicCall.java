/*
 * STAND-IN for the z/OS native call bridge of Jopaz and its load modules, which exist only on z/OS.
 * It does the modules' work on this machine:
 *   JPZDSNAM  the data set names of a DD, read from the environment variable DD_<ddname>
 *             (comma-separated, in concatenation order); return code 8 when the DD is not allocated
 *   JPZLICCK  the z/OS license check: always refuses with return code 8
 *   any other module is not found: return code 16
 */
package com.zallador.jopaz.jni;

import java.util.ArrayList;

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
		byte[] header = new byte[HEADER_LENGTH];
		System.arraycopy(area, 0, header, 0, HEADER_LENGTH);
		String function = JopazHelper.bytesToString(header).substring(0, DDNAME_OFFSET);
		byte[] ddname = new byte[DDNAME_LENGTH];
		System.arraycopy(area, DDNAME_OFFSET, ddname, 0, DDNAME_LENGTH);
		String dataSets = System.getenv("DD_" + JopazHelper.bytesToString(ddname));
		if (!"DS".equals(function) || dataSets == null)
		{
			return RC_REFUSED;
		}
		int outputLength = ((area[HEADER_LENGTH - 2] & 0xff) << 8) | (area[HEADER_LENGTH - 1] & 0xff);
		byte[] output = JopazHelper.stringToBytes(dataSets);
		System.arraycopy(output, 0, area, HEADER_LENGTH, Math.min(output.length, outputLength));
		return RC_OK;
	}
}
