/*
 * Builds coverage trees by hand, from session to programs to paragraphs to statements, and checks
 * the counts and ratios that CoverageSession and CoverageProgram derive from the colors. It also
 * checks the order in which paragraphs keep their statements and programs keep their copy
 * statements, and how both are looked up by a probe statement with the same file index, file name
 * and line.
 */
package com.veltera.coverage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CoverageSessionTest {

    /**
     * Sets the public fields directly; a null color stands for a statement that has not been
     * colored.
     */
    static CoverageStatement statement(int fileIndex, String fileName, int line, String color) {
        CoverageStatement statement = new CoverageStatement();
        statement.fileIndex = fileIndex;
        statement.fileName = fileName;
        statement.lineNumber = line;
        statement.color = color;
        return statement;
    }

    /**
     * Adds the statements in the given order, so any order seen later comes from the paragraph
     * itself.
     */
    static CoverageParagraph paragraph(String name, String color, CoverageStatement... statements) {
        CoverageParagraph paragraph = new CoverageParagraph();
        paragraph.name = name;
        paragraph.color = color;
        for (CoverageStatement statement : statements) {
            paragraph.addStatement(statement);
        }
        return paragraph;
    }

    @Test
    public void totalsAndMissedCounts() {
        CoverageProgram payroll = new CoverageProgram();
        payroll.name = "PAYROLL";
        payroll.addParagraph(paragraph("MAIN", "green", statement(0, "P.cbl", 1, "green"), statement(0, "P.cbl", 2, "red")));
        payroll.addParagraph(paragraph("EXIT", "red", statement(0, "P.cbl", 3, "green"), statement(0, "P.cbl", 4, null)));
        CoverageProgram empty = new CoverageProgram();
        empty.name = "EMPTY";
        CoverageSession session = new CoverageSession();
        session.addProgram(payroll);
        session.addProgram(empty);

        assertEquals(2, session.getTotalParagraphs());
        assertEquals(1, session.getMissedParagraphs());
        assertEquals(4, session.getTotalStatements());
        assertEquals(3, session.getMissedStatements());
        assertEquals(0.5, session.getParagraphCoverageRatio(), 0);
        assertEquals(0.25, session.getStatementCoverageRatio(), 0);
        assertEquals(0.0, empty.getParagraphCoverageRatio(), 0);
        assertEquals(0.0, empty.getStatementCoverageRatio(), 0);
        assertEquals(0.0, new CoverageSession().getStatementCoverageRatio(), 0);
    }

    @Test
    public void statementsAreOrderedByFileIndexFileAndLine() {
        // Statements are added out of order, and the result is sorted by file index first, then
        // file name, then line.
        CoverageParagraph paragraph = paragraph("P", null,
                statement(1, "a.cbl", 1, null),
                statement(0, "src/b.cbl", 2, null),
                statement(0, "src\\b.cbl", 1, null),
                statement(0, "src/a.cbl", 9, null));
        List<String> order = new ArrayList<String>();
        for (CoverageStatement s : paragraph.getStatements()) {
            order.add(s.fileIndex + ":" + s.fileName + ":" + s.lineNumber);
        }
        assertEquals("[0:src/a.cbl:9, 0:src\\b.cbl:1, 0:src/b.cbl:2, 1:a.cbl:1]", order.toString());
        // the same statement written with the other separator is the same statement
        assertEquals(2, paragraph.getStatement(statement(0, "src\\b.cbl", 2, null)).lineNumber);
    }

    /**
     * File names run c, b, a as the index rises, so the resulting order COPY0, COPY1, COPY2 shows
     * that the file index wins over the name.
     */
    @Test
    public void copyStatementsAreFoundByTheirStatement() {
        CoverageProgram program = new CoverageProgram();
        for (int fileIndex = 0; fileIndex < 3; fileIndex++) {
            CoverageCopyStatement copy = new CoverageCopyStatement();
            copy.fileIndex = fileIndex;
            copy.fileName = (char) ('c' - fileIndex) + ".cpy";
            copy.lineNumber = 5;
            copy.copyName = "COPY" + fileIndex;
            program.addCopyStatement(copy);
        }
        // A plain CoverageStatement with the same index, file and line finds the copy statement.
        assertEquals("COPY0", program.getCopyStatement(statement(0, "c.cpy", 5, null)).copyName);
        assertEquals("COPY2", program.getCopyStatement(statement(2, "a.cpy", 5, null)).copyName);
        List<String> order = new ArrayList<String>();
        for (CoverageCopyStatement copy : program.getCopyStatements()) {
            order.add(copy.copyName);
        }
        assertEquals("[COPY0, COPY1, COPY2]", order.toString());
    }
}
