/*
 * Starts demo.Payroll in a separate JVM with the profiler agent, limited to the demo classes, and
 * checks the text, XML and HTML reports it writes into a temporary folder. The text report is
 * scanned row by row for self and accumulated percentages, call counts and paragraph names.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// runs the example under the profiler agent, as the README does
public class PayrollProfileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Group 1 is the self percent, 2 the accumulated percent, 3 the call count and 4 the paragraph
     * name; rows that do not match, such as headers, are skipped.
     */
    private static final Pattern LINE = Pattern.compile(" *(\\d+\\.\\d\\d)%\\| *(\\d+\\.\\d\\d)%\\|.*\\| *(\\d+)\\|(.*)");

    @Test
    public void profileOfARun() throws Exception {
        File txt = new File(folder.getRoot(), "profile.txt");
        File xml = new File(folder.getRoot(), "profile.xml");
        File html = new File(folder.getRoot(), "html");
        // The agent jar comes from the agent.jar system property and the class path from the
        // location Payroll was loaded from. Output and errors go to run.log, so the child never
        // blocks on an unread pipe.
        Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-javaagent:" + System.getProperty("agent.jar"),
                "-Djopaz.profiler.txt=" + txt, "-Djopaz.profiler.xml=" + xml, "-Djopaz.profiler.html=" + html,
                "-Djopaz.profiler.include=demo/.*",
                "-cp", Payroll.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "demo.Payroll")
                .redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "run.log")).start();
        assertEquals(0, java.waitFor());

        List<String> report = Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8);
        assertTrue(report.get(1), report.get(1).matches("elapsed   time = \\d+\\.\\d\\d"));
        StringBuilder counts = new StringBuilder();
        double previousSelf = 100;
        String accum = "";
        for (String line : report) {
            Matcher m = LINE.matcher(line);
            if (m.matches()) {
                double self = Double.parseDouble(m.group(1));
                // Rows must be sorted by self time, highest first, and the last row's accumulated
                // value must reach 100.00.
                assertTrue(line, self <= previousSelf);
                previousSelf = self;
                accum = m.group(2);
                counts.append(m.group(4)).append('=').append(m.group(3)).append(';');
            }
        }
        assertEquals("100.00", accum);
        // main runs call() three times and each run calls COMPUTE_PAY 200 times, so 3 × 200 = 600.
        // Each COMPUTE_PAY calls Taxes once, so COMPUTE_TAX also reaches 600. The report shows
        // MAIN$$MAIN as "MAIN section" and COMPUTE_PAY$$MAIN as "COMPUTE_PAY of MAIN".
        for (String count : new String[] { "demo.Payroll:MAIN section=3;", "demo.Payroll:READ_EMPLOYEES=3;",
                "demo.Payroll:COMPUTE_PAY of MAIN=600;", "demo.Taxes:COMPUTE_TAX=600;" }) {
            assertTrue(counts.toString(), counts.toString().contains(count));
        }

        String session = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(session, session.contains("<program count=\"3\" debug=\"false\" name=\"demo.Payroll\"/>"));
        assertTrue(session, session.matches("(?s).*<paragraph accum=\"\\d+\" count=\"600\" name=\"COMPUTE_TAX\" programName=\"demo.Taxes\"/>.*"));

        for (String page : new String[] { "index.html", "indexpgm.html", "resources/sort.js", "resources/app.js" }) {
            assertTrue(page, new File(html, page).isFile());
        }
    }
}
