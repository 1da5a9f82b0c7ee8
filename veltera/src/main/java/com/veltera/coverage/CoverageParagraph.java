/*
 * Holds one paragraph's statements in a map that is sorted and deduplicated by the statements' own
 * compareTo, and derives missed and total counts and a coverage ratio from the "red" colour on the
 * paragraph and on each statement.
 */
package com.veltera.coverage;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class CoverageParagraph extends CoverageElement
{
    /**
     * Each statement is both key and value, so getStatement or removeStatement with any statement
     * of the same file index, path and line finds the stored entry. addStatement with such a key
     * replaces the stored value.
     */
    private Map<CoverageStatement, CoverageStatement> statements = new TreeMap<CoverageStatement, CoverageStatement>(); 

    public String name;

    public CoverageParagraph()
    {
    }
    
    public CoverageStatement getStatement(CoverageStatement stmt)
    {
        return statements.get(stmt);
    }
    
    public CoverageStatement removeStatement(CoverageStatement stmt)
    {
        return statements.remove(stmt);
    }
    
    public Collection<CoverageStatement> getStatements()
    {
        return statements.values();
    }
    
    public void addStatement(CoverageStatement cstmt)
    {
        statements.put(cstmt,cstmt);
    }
    
    public int getTotalStatements()
    {
        return statements.size();
    }
    
    public int getMissedStatements()
    {
        // A red paragraph counts every one of its statements as missed, whatever colour the
        // statements carry.
        if ("red".equals(color))
            return getTotalStatements();
        Collection<CoverageStatement> statements = getStatements();
        int missed = 0;
        for(CoverageStatement s : statements)
        {
            if ("red".equals(s.color))
                missed++;
        }
        return missed;
    }

    public double getStatementCoverageRatio()
    {
        int missed = getMissedStatements();
        int total = getTotalStatements();
        double covRatio = 0.0;
        // With no statements the ratio stays 0.0 rather than dividing by zero; 3 red out of 10
        // gives 1 - 0.3 = 0.7.
        if (total > 0)
            covRatio = 1.0 - (((double)missed)/total);
        return covRatio;
    }
}
