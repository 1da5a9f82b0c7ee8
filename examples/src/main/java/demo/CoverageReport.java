/*
 * Assembles a coverage session by hand from statements, paragraphs and programs, then prints each
 * program's totals, the session totals and the two coverage ratios as percentages. The three
 * static helpers fill the public fields of the coverage objects and add the children in argument
 * order. main nests their calls, so each tree is built bottom up before its program is added to
 * the session. The copy statement is attached to PAYROLL after the program is built and before it
 * goes into the session.
 */
package demo;

import com.veltera.coverage.CoverageCopyStatement;
import com.veltera.coverage.CoverageParagraph;
import com.veltera.coverage.CoverageProgram;
import com.veltera.coverage.CoverageSession;
import com.veltera.coverage.CoverageStatement;

/**
 * Builds a coverage session of two programs and prints its totals.
 */
public class CoverageReport {

    static CoverageStatement statement(String fileName, int line, String color) {
        CoverageStatement statement = new CoverageStatement();
        statement.fileName = fileName;
        statement.lineNumber = line;
        statement.color = color;
        return statement;
    }

    static CoverageParagraph paragraph(String name, String color, CoverageStatement... statements) {
        CoverageParagraph paragraph = new CoverageParagraph();
        paragraph.name = name;
        paragraph.color = color;
        for (CoverageStatement statement : statements) {
            paragraph.addStatement(statement);
        }
        return paragraph;
    }

    static CoverageProgram program(String name, CoverageParagraph... paragraphs) {
        CoverageProgram program = new CoverageProgram();
        program.name = name;
        // The file name is derived from the program name, so program("PAYROLL") gets PAYROLL.cbl;
        // the statements passed in carry their own file name and are not checked against it.
        program.fileName = name + ".cbl";
        for (CoverageParagraph paragraph : paragraphs) {
            program.addParagraph(paragraph);
        }
        return program;
    }

    public static void main(String[] args) {
        CoverageSession session = new CoverageSession();
        // PAYROLL gets three paragraphs of two statements each, six in all; one paragraph and
        // three statements are colored red.
        CoverageProgram payroll = program("PAYROLL",
                paragraph("MAIN", "green", statement("PAYROLL.cbl", 10, "green"), statement("PAYROLL.cbl", 11, "green")),
                paragraph("COMPUTE-PAY", "green", statement("PAYROLL.cbl", 20, "green"), statement("PAYROLL.cbl", 21, "red")),
                paragraph("ERROR-EXIT", "red", statement("PAYROLL.cbl", 30, "red"), statement("PAYROLL.cbl", 31, "red")));
        CoverageCopyStatement copy = new CoverageCopyStatement();
        copy.fileName = "PAYROLL.cbl";
        copy.lineNumber = 5;
        copy.copyName = "EMPREC";
        payroll.addCopyStatement(copy);
        session.addProgram(payroll);
        session.addProgram(program("TAXES",
                paragraph("COMPUTE-TAX", "green", statement("TAXES.cbl", 8, "green"))));

        // getCopyStatements is joined into the line by string concatenation, so its toString form
        // is what gets printed.
        for (CoverageProgram program : session.getPrograms()) {
            System.out.println(program.name + ": paragraphs " + program.getMissedParagraphs() + " missed of "
                    + program.getTotalParagraphs() + ", statements " + program.getMissedStatements() + " missed of "
                    + program.getTotalStatements() + ", copy statements " + program.getCopyStatements());
        }
        System.out.println("session: paragraphs " + session.getMissedParagraphs() + " missed of "
                + session.getTotalParagraphs() + ", statements " + session.getMissedStatements() + " missed of "
                + session.getTotalStatements());
        // The ratios are multiplied by 100 for display; %% prints a literal percent sign and %n
        // the platform line separator.
        System.out.printf("paragraph coverage %.1f%%, statement coverage %.1f%%%n",
                session.getParagraphCoverageRatio() * 100, session.getStatementCoverageRatio() * 100);
    }
}
