package com.veltera.profiler;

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
        System.setProperty("jopaz.profiler.elapse_time", "1");
        File xml = new File(folder.getRoot(), "profile.xml");
        Profiler profiler = Profiler.getSharedInstance(null, xml, null, null, null);
        profiler.enterPar(profiler.getParagraph("PGM", "PARA"));
        for (int i = 0; i < 50 && !xml.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(xml.exists());
    }
}
