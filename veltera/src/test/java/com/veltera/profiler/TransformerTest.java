/*
 * Runs the profiler's Transformer over compiled test classes. Classes outside the include pattern,
 * matching the exclude pattern, or not COBOL come back as the very same array. An included class
 * is instrumented, and running it must keep its result while counting paragraphs and program
 * calls. transformBytes instruments without the name check and adds to the same counters. Shutdown
 * writes the HTML report with its resource files.
 */
package com.veltera.profiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransformerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each run uses a new loader, so the same class name can be defined again from different
     * bytes.
     */
    static class Loader extends ClassLoader {
        Loader() {
            super(TransformerTest.class.getClassLoader());
        }

        Class<?> define(byte[] bytes) {
            // A null name lets defineClass take the name from the bytes.
            return defineClass(null, bytes, 0, bytes.length);
        }
    }

    /**
     * Reads the untransformed class file from the test class path.
     */
    static byte[] bytes(String internalName) throws Exception {
        try (InputStream in = TransformerTest.class.getClassLoader().getResourceAsStream(internalName + ".class")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int r = in.read(buffer); r >= 0; r = in.read(buffer)) {
                out.write(buffer, 0, r);
            }
            return out.toByteArray();
        }
    }

    /**
     * Calls call twice and returns the field total. Six is expected both times, so instrumentation
     * must not change what the program computes.
     */
    static int run(byte[] instrumented) throws Exception {
        Class<?> ledger = new Loader().define(instrumented);
        Object program = ledger.newInstance();
        ledger.getMethod("call").invoke(program);
        ledger.getMethod("call").invoke(program);
        return ledger.getField("total").getInt(program);
    }

    @Test
    public void onlyIncludedCobolClassesAreInstrumented() throws Throwable {
        File html = folder.newFolder("html");
        Profiler profiler = Profiler.getSharedInstance(html, null, null, "testcobol/.*", "testcobol/Excl.*");
        Transformer transformer = profiler.getTransformer();
        byte[] ledger = bytes("testcobol/Ledger");
        byte[] notCobol = bytes("testcobol/NotCobol");

        // Unchanged classes are returned as the same array.
        assertSame(ledger, transformer.transform(null, "other/Ledger", null, null, ledger));
        assertSame(ledger, transformer.transform(null, "testcobol/Excluded", null, null, ledger));
        assertSame(notCobol, transformer.transform(null, "testcobol/NotCobol", null, null, notCobol));
        byte[] instrumented = transformer.transform(null, "testcobol/Ledger", null, null, ledger);
        assertNotSame(ledger, instrumented);

        assertEquals(6, run(instrumented));
        // Two calls count each named paragraph twice, while the method helper is not counted.
        assertEquals(2, profiler.getParagraph("testcobol.Ledger", "POST of BOOKING").count);
        assertEquals(2, profiler.getParagraph("testcobol.Ledger", "BOOKING section").count);
        assertEquals(0, profiler.getParagraph("testcobol.Ledger", "helper").count);
        // Passing false still returns the registered counter, whose debug flag is true.
        Program program = profiler.getProgram("testcobol.Ledger", false);
        assertEquals(2, program.count);
        assertTrue(program.debug);

        // The counters are shared with the first run, so the POST of BOOKING count rises from 2 to
        // 4, and the input array is left as read.
        byte[] given = transformer.transformBytes(ledger, false);
        assertEquals(6, run(given));
        assertEquals(4, profiler.getParagraph("testcobol.Ledger", "POST of BOOKING").count);
        assertArrayEquals(bytes("testcobol/Ledger"), ledger);

        // Shutdown writes index.html into the html folder, with the debug mark and the paragraph
        // rows, and copies the non-empty resources next to it.
        profiler.shutdownAndPrintReports();
        String index = new String(Files.readAllBytes(new File(html, "index.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(index.contains(">Debug</td>"));
        assertTrue(index.contains("compiled in debug mode"));
        assertTrue(index.contains(">POST of BOOKING</td>"));
        for (String resource : new String[] { "sort.js", "app.js", "report.css", "warn.gif" }) {
            assertTrue(resource, new File(html, "resources/" + resource).length() > 0);
        }
    }
}
