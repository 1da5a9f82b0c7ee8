/*
 * Groups one program's paragraphs by name in insertion order, plus a separately sorted set of copy
 * statements. Statement totals and misses are summed from the paragraphs, so a red paragraph
 * contributes all of its statements as missed. Paragraph misses come from paragraph colour alone.
 * Copy statements are stored and looked up here but are not counted in any total or ratio.
 */
package com.veltera.coverage;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class CoverageProgram extends CoverageElement
{
    /**
     * Keyed by paragraph name, so adding a second paragraph with the same name replaces the first
     * while keeping its original position in iteration order.
     */
    private LinkedHashMap<String, CoverageParagraph> paragraphs = new LinkedHashMap<String, CoverageParagraph>();

    /**
     * Sorted by CoverageStatement ordering (file index, slash-normalized path, line). A plain
     * CoverageStatement with the same three values therefore finds the copy entry in
     * getCopyStatement.
     */
    private Map<CoverageStatement, CoverageCopyStatement> copyStatements = new TreeMap<CoverageStatement, CoverageCopyStatement>(); 

    public String name;

    public String fileName;
    
    public String location = "";

    public CoverageProgram()
    {
    }
    
    public int getTotalParagraphs()
    {
        return paragraphs.size();
    }
    
    public Collection<CoverageParagraph> getParagraphs()
    {
        return paragraphs.values();
    }
    
    public void addParagraph(CoverageParagraph paragraph)
    {
        paragraphs.put(paragraph.name, paragraph);
    }

    public CoverageParagraph getParagraph(String name)
    {
        return paragraphs.get(name);
    }
    
    public CoverageParagraph removeParagraph(String name)
    {
        return paragraphs.remove(name);
    }
    
    public CoverageCopyStatement getCopyStatement(CoverageStatement stmt)
    {
        return copyStatements.get(stmt);
    }
    
    public CoverageCopyStatement removeCopyStatement(CoverageCopyStatement stmt)
    {
        return copyStatements.remove(stmt);
    }

    public Collection<CoverageCopyStatement> getCopyStatements()
    {
        return copyStatements.values();
    }
    
    public void addCopyStatement(CoverageCopyStatement cstmt)
    {
        copyStatements.put(cstmt,cstmt);
    }
    
    /**
     * Counts only paragraphs whose own colour is "red"; statement colours are not consulted here.
     */
    public int getMissedParagraphs()
    {
        Collection<CoverageParagraph> paragraphs = getParagraphs();
        int missed = 0;
        for(CoverageParagraph p : paragraphs)
        {
            if ("red".equals(p.color))
                missed++;
        }
        return missed;
    }
    
    /**
     * Sums each paragraph's statement map size; entries in copyStatements are not included.
     */
    public int getTotalStatements()
    {
        Collection<CoverageParagraph> paragraphs = getParagraphs();
        int total = 0; 
        for(CoverageParagraph p : paragraphs)
        {
            total += p.getTotalStatements();
        }
        return total;
    }

    public int getMissedStatements()
    {
        Collection<CoverageParagraph> paragraphs = getParagraphs();
        int missed = 0;
        for(CoverageParagraph p : paragraphs)
        {
            missed += p.getMissedStatements();
        }
        return missed;
    }

    public double getStatementCoverageRatio()
    {
        int missed = getMissedStatements();
        int total = getTotalStatements();
        double covRatio = 0.0;
        if (total > 0)
            covRatio = 1.0 - (((double)missed)/total);
        return covRatio;
    }
    
    /**
     * Zero paragraphs gives 0.0; 2 red of 8 gives 1 - 0.25 = 0.75.
     */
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
