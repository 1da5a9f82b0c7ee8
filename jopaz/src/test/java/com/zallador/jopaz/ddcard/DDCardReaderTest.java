/*
 * Reads the data set names of DD names, checking that the SYSLIB and STEPLIB names come back in
 * their given order and that printListDataSetNames writes one name per line.
 */
package com.zallador.jopaz.ddcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

// the build sets DD_SYSLIB=USER.COPYLIB,SYS1.MACLIB and DD_STEPLIB=USER.LOADLIB
public class DDCardReaderTest {

    private final DDCardReader reader = new DDCardReader();

    @Test
    public void dataSetsOfTheSyslibDD() {
        assertEquals(0, reader.getSYSLIBDataSetNames());
        assertEquals(Arrays.asList("USER.COPYLIB", "SYS1.MACLIB"), reader.getListDataSetNames());
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            reader.printListDataSetNames();
        } finally {
            System.setOut(stdout);
        }
        // %n makes the expected text use the platform line separator, as println does.
        assertEquals(String.format("USER.COPYLIB%nSYS1.MACLIB%n"), out.toString());
    }

    @Test
    public void dataSetsOfAnotherDD() {
        assertEquals(0, reader.getDataSetNames("STEPLIB"));
        assertEquals(Arrays.asList("USER.LOADLIB"), reader.getListDataSetNames());
        // A DD that is not allocated gives a nonzero return code.
        assertNotEquals(0, reader.getDataSetNames("NOTALLOC"));
    }
}
