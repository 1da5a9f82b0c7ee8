/*
 * Extends a coverage statement with copyName and copyIndex, which toString appends. compareTo
 * orders by file index, then by path with backslashes read as slashes, then by line number, so the
 * copy fields never affect ordering or map keys.
 */
package com.veltera.coverage;

public class CoverageCopyStatement extends CoverageStatement implements Comparable<CoverageStatement>
{
    public String copyName;
    
    public int copyIndex;
    
    @Override
    public int compareTo(CoverageStatement o)
    {
        String fn = fileName.replace('\\','/');
        String oFn = o.fileName.replace('\\','/');
            
        int r = fileIndex - o.fileIndex;
        if (r==0)
            r = fn.compareTo(oFn);
        if (r==0)
            r = lineNumber - o.lineNumber;
        return r;
    }
    
    @Override
    public String toString()
    {
        return super.toString() + ",copy='" + copyName + "',copyIndex=" + copyIndex;
    }
}
