/*
 * Sets jopaz.profiler.elapse_time to 1 and expects the shared profiler to write its XML report on
 * its own within five seconds. Meanwhile another thread keeps entering and leaving a paragraph and
 * the test thread keeps calling flushAll. The test passes when the report appears and the program
 * thread never threw.
 */
package com.veltera.profiler;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElapseTimeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportsAreWrittenAfterTheElapseTime() throws Exception {
        // Set before getSharedInstance creates the profiler; the polling loop below waits up to
        // five seconds for the report.
        System.setProperty("jopaz.profiler.elapse_time", "1");
        File xml = new File(folder.getRoot(), "profile.xml");
        final Profiler profiler = Profiler.getSharedInstance(null, xml, null, null, null);
        final Paragraph paragraph = profiler.getParagraph("PGM", "PARA");
        // Carries any throwable out of the program thread, where JUnit would not see it.
        final Throwable[] failure = new Throwable[1];
        // the program goes on entering and leaving its paragraph while the reports are written
        Thread program = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        profiler.enterPar(paragraph);
                        profiler.exitPar();
                    }
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        };
        // MAIN is left running on the test thread, so the reports are written while a paragraph is
        // active; it is exited at the end.
        profiler.enterPar(profiler.getParagraph("PGM", "MAIN"));
        program.start();
        for (int i = 0; i < 50 && !xml.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(xml.exists());
        // Up to 100000 flushes run against the busy program thread to bring out any clash between
        // flushing and enterPar or exitPar.
        for (int i = 0; i < 100000 && program.isAlive(); i++) {
            Profiler.flushAll();
        }
        program.interrupt();
        program.join();
        assertNull(failure[0]);
        profiler.exitPar();
    }
}
