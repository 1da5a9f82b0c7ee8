package com.zallador.jopaz.ddcard;

import com.zallador.jopaz.jni.DynamicCall;
import com.zallador.jopaz.jni.JPZParameterDescriptor;
import com.zallador.jopaz.jni.JopazHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The DDCardReader class is a wrapper class that provides an interface to the native 
 * JopazCall functionality. The class provides method to get the names of the datasets
 * for the specific DD.
 */
public class DDCardReader {

	/**
	 * Name of the native module called for the data set names.
	 */
	private static final String JPZDSNAM = "JPZDSNAM";
	
	// store the dataset names
	private ArrayList<String> listDataSetNames = new ArrayList<String>();
    /**
     * Number of leading characters of the returned area that come before the names.
     */
    private static final int JPZDSNAM_HEADER_LENGTH = 12; 

    /**
     * Prepares the parameter for the external function call
     * @param ddcard
     * @return
     */
	private ArrayList<JPZParameterDescriptor> prepare(String ddcard)
	{
		ArrayList<JPZParameterDescriptor> args = new ArrayList<JPZParameterDescriptor>();
		
		String functionCode = "DS";
		// The DD name is padded with blanks to 8 characters: "SYSLIB" becomes "SYSLIB  ". Longer
		// names are not cut.
		ddcard = 	String.format("%-8s", ddcard); 	

		// create output area and fill it with blanks
		short lengthOutputArea = 1000;
		String outputArea = String.format("%-" + lengthOutputArea + "s", ""); 	

		// prepare byte arrays
        byte[] functionCodeBytes = JopazHelper.stringToBytes( functionCode );
        byte[] ddcardBytes = JopazHelper.stringToBytes( ddcard );
        
        // Two bytes, big-endian, holding 1000.
        byte[] lengthOutputAreaBytes = JopazHelper.shortToBytes( lengthOutputArea );
        byte[] outputAreaBytes = JopazHelper.stringToBytes( outputArea );

        // move byte arrays into one byte array
        int overallLength = functionCodeBytes.length + ddcardBytes.length + lengthOutputAreaBytes.length + outputAreaBytes.length;
        // Layout: 2 bytes function code, 8 bytes DD name, 2 bytes area length, then the 1000-byte
        // area. That is 1012 bytes for a name of up to 8 characters.
        byte[] result = ByteBuffer.allocate( overallLength )
        		                  .put( functionCodeBytes )
                                  .put( ddcardBytes )
                                  .put( lengthOutputAreaBytes )
                                  .put( outputAreaBytes )
                                  .array();
        
        // prepare the function call parameter
        int size = functionCode.length() + ddcard.length()+ JopazHelper.SIZE_OF_SHORT + outputArea.length();
        
        // Passed with isByValue false. convert reads the result back out of this same byte array
        // after the call.
        args.add(new JPZParameterDescriptor(result, false, 0, size));
		
		return args;
	}
    
   private void convert( ArrayList<JPZParameterDescriptor> args )
   {
	   JPZParameterDescriptor parm1 = args.get(0);
	   
	   String area = JopazHelper.bytesToString( parm1.getByteArray() ); // convert outParm to String
	   // The trim drops the blanks left in the unused part of the area.
	   area = area.substring(JPZDSNAM_HEADER_LENGTH).trim(); // skip first 12 Bytes and the blanks that fill the area
	   
	   // Names are separated by commas. Empty pieces are skipped, so "A,,B" gives A and B, and an
	   // all-blank area gives an empty list.
	   String[] list = area.split(",");
	   
	   // store in listDataSetNames
	   for( String dataSetName : list )
	   {
	      if (dataSetName.length() > 0)
	         listDataSetNames.add(dataSetName); // add to list of dataset names	   
	   }
   }
   
	/**
	 * The list is cleared before the call, so after a nonzero return code it is empty, not the
	 * previous DD's names.
	 */
	private long readDataSetNames(String ddcard) {
	
		DynamicCall dynamicCall = new DynamicCall();
		
		// delete existing dataset names
		listDataSetNames.clear();
		
		// prepare the parameter array
		ArrayList<JPZParameterDescriptor> args = prepare(ddcard);
		
		// call the external function call
		long returnCode = dynamicCall.call(JPZDSNAM, args);
		
		// convert the result and fill the internal data structures
		if (returnCode == 0)
			convert(args);
		
		return returnCode;
	}

	/**
     * Retrieves the names of the datasets for SYSLIB 
     */
	public long getSYSLIBDataSetNames() {
		return readDataSetNames("SYSLIB");
	}

	/**
	 * Retrieves the names of all datasets for the specified DD
	 * @param ddcard
	 * @return the return code of the external call
	 */
	public long getDataSetNames(String ddcard) {
		return readDataSetNames(ddcard);
	}
	
	/**
	 * This is the reader's own list, which is cleared and refilled by every read.
	 */
	public ArrayList<String> getListDataSetNames()
	{
		return listDataSetNames;
	}
	
	public void printListDataSetNames()
	{
		for( String dataSetName : listDataSetNames )
		{
			System.out.println(dataSetName);
		}
	}

}
