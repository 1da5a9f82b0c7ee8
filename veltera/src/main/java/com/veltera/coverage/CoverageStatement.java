/*
 * A coverage statement keyed by file index, file name and line number. Its natural ordering serves
 * as the key order in the paragraph and copy-statement TreeMaps.
 */
package com.veltera.coverage;

public class CoverageStatement extends CoverageElement implements Comparable<CoverageStatement>
{
    public String fileName;
    
    public int lineNumber;
    
    public int fileIndex;
    
    @Override
    public int compareTo(CoverageStatement o)
    {
        // Paths are normalized and compared only when file indexes tie; "a\b.cbl" and "a/b.cbl"
        // then compare equal and the line number decides.
        int r = fileIndex - o.fileIndex;
        if (r == 0)
        {
            String fn = fileName.replace('\\','/');
            String oFn = o.fileName.replace('\\','/');
                
            r = fn.compareTo(oFn);
            if (r==0)
                r = lineNumber - o.lineNumber;
        }
        return r;
    }
    
    @Override
    public String toString()
    {
        return "line=" + lineNumber + ",file='" + fileName + "',index=" + fileIndex;
    }
}
