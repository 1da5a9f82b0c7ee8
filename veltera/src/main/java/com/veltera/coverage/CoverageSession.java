/*
 * Holds a coverage session: its programs keyed by name in insertion order, its own Name, and a
 * list of appended Names keyed by timestamp. Paragraph and statement counts are summed across all
 * programs, and the session ratios are computed from those summed counts rather than by averaging
 * each program's ratio.
 */
package com.veltera.coverage;

import java.util.Collection;
import java.util.LinkedHashMap;

public class CoverageSession
{
    /**
     * Pairs a timestamp with a name. The session keeps one for itself and one per append.
     */
    public static class Name
    {
        public long timestamp;

        public String name;
    }

    private LinkedHashMap<String, CoverageProgram> programs = new LinkedHashMap<String, CoverageProgram>();
    
    /**
     * Keyed by timestamp, so two appends with the same timestamp keep only the later Name.
     */
    private LinkedHashMap<Long,Name> appended = new LinkedHashMap<Long,Name>();

    public Name name = new Name();

    public CoverageSession()
    {
    }
    
    public Collection<CoverageProgram> getPrograms()
    {
        return programs.values();
    }
    
    /**
     * Uses program.name as the key; a program added under an existing name replaces the earlier
     * one.
     */
    public void addProgram(CoverageProgram program)
    {
        programs.put(program.name, program);
    }

    public CoverageProgram getProgram(String name)
    {
        return programs.get(name);
    }
    
    public CoverageProgram removeProgram(String name)
    {
        return programs.remove(name);
    }
    
    public Collection<Name> getAppended()
    {
        return appended.values();
    }
    
    public void addAppend(Name n)
    {
        appended.put(n.timestamp, n);
    }

    public Name getAppend(long time)
    {
        return appended.get(time);
    }
    
    public Name removeAppend(long time)
    {
        return appended.remove(time);
    }

    public int getTotalParagraphs()
    {
        Collection<CoverageProgram> programs = getPrograms();
        int total = 0;
        for(CoverageProgram p : programs)
        {
            total += p.getTotalParagraphs();
        }
        return total;
        
    }
    
    public int getMissedParagraphs()
    {
        Collection<CoverageProgram> programs = getPrograms();
        int missed = 0;
        for(CoverageProgram p : programs)
        {
            missed += p.getMissedParagraphs();
        }
        return missed;
    }
    
    public int getTotalStatements()
    {
        Collection<CoverageProgram> programs = getPrograms();
        int total = 0;
        for(CoverageProgram p : programs)
        {
            total += p.getTotalStatements();
        }
        return total;
    }
    
    public int getMissedStatements()
    {
        Collection<CoverageProgram> programs = getPrograms();
        int missed = 0;
        for(CoverageProgram p : programs)
        {
            missed += p.getMissedStatements();
        }
        return missed;
    }

    /**
     * Weighted by statement count. Program A with 1 of 1 missed and program B with 0 of 9 missed
     * give 1 - 1/10 = 0.9, not the 0.5 an average of the two program ratios would give. Zero
     * statements yields 0.0.
     */
    public double getStatementCoverageRatio()
    {
        int missed = getMissedStatements();
        int total = getTotalStatements();
        double covRatio = 0.0;
        if (total > 0)
            covRatio = 1.0 - (((double)missed)/total);
        return covRatio;
    }
    
    public double getParagraphCoverageRatio()
    {
        int missed = getMissedParagraphs();
        int total = getTotalParagraphs();
        double covRatio = 0.0;
        if (total > 0)
            covRatio = 1.0 - (((double)missed)/total);
        return covRatio;
    }

}
