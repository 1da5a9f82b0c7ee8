/*
 * Drives the static profiler controls (enableAll, disableAll, flushAll, setAll) and the counting
 * of a profiler created disabled. The test checks that counting starts only after enableAll and
 * that setAll redirects the text report. It also checks that flushAll writes the report and resets
 * the counters, and that shutdown does not rewrite the redirected file.
 */
package com.veltera.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfilerControlTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void controlsOfADisabledProfiler() throws Exception {
        File[] none = { null };
        // Each control returns 1 here, before this test creates its profiler, and 0 once one
        // exists.
        assertEquals(1, Profiler.enableAll());
        assertEquals(1, Profiler.disableAll());
        assertEquals(1, Profiler.flushAll());
        assertEquals(1, Profiler.setAll(new String[] { "txt" }, none));

        // Created with enable false, so enterPar and exitPar count nothing.
        System.setProperty("jopaz.profiler.enable", "false");
        File atExit = new File(folder.getRoot(), "exit.txt");
        Profiler profiler = Profiler.getSharedInstance(null, null, atExit, null, null);
        Paragraph paragraph = profiler.getParagraph("PGM", "PARA");
        profiler.enterPar(paragraph);
        profiler.exitPar();
        assertEquals(0, paragraph.count);

        Thread.sleep(50);
        assertEquals(0, Profiler.enableAll());
        profiler.enterPar(paragraph);
        // The sleep gives the paragraph some measurable self time.
        Thread.sleep(5);
        profiler.exitPar();
        assertEquals(1, paragraph.count);

        File flushed = new File(folder.getRoot(), "flush.txt");
        // The lowercase-insensitive "TXT" is accepted and sends the text report to flushed rather
        // than to exit.txt.
        assertEquals(0, Profiler.setAll(new String[] { "TXT" }, new File[] { flushed }));
        assertEquals(0, Profiler.flushAll());
        assertFalse(atExit.exists());
        String report = new String(Files.readAllBytes(flushed.toPath()), StandardCharsets.UTF_8);
        // The report carries an elapsed time with two decimals. PARA, the only timed paragraph,
        // takes 100.00% with a count of 1, and flushAll then resets its count to 0.
        assertTrue(report, report.matches("(?s).*\nelapsed   time = \\d+\\.\\d\\d\n.*"));
        assertTrue(report, report.contains("100.00%|     0.00|          1|PGM:PARA"));
        assertEquals(0, paragraph.count);

        // Once flushed is deleted, shutdownAndPrintReports must not write it again.
        assertTrue(flushed.delete());
        profiler.shutdownAndPrintReports();
        assertFalse(flushed.exists());
        assertEquals(0, Profiler.disableAll());
    }
}
