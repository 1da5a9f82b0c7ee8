/*
 * Checks that RuntimeImpl.getProperty parses boolean and int system properties, expecting " FALSE
 * " to read as false, and returns the caller's default when a property is unset or its text does
 * not parse.
 */
package com.veltera.rts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RuntimeImplTest {

    @Test
    public void unsetOrUnreadableSettingsGiveTheDefault() {
        RuntimeImpl runtime = new RuntimeImpl();
        System.setProperty("test.flag", " FALSE ");
        System.setProperty("test.number", "5");
        assertEquals(false, runtime.getProperty("test.flag", true));
        assertEquals(5, runtime.getProperty("test.number", 0));
        // Neither "no" nor "5s" parses as its type, so the defaults true and 7 are expected.
        System.setProperty("test.flag", "no");
        System.setProperty("test.number", "5s");
        assertEquals(true, runtime.getProperty("test.flag", true));
        assertEquals(7, runtime.getProperty("test.number", 7));
        assertEquals(true, runtime.getProperty("test.unset", true));
        assertEquals(3, runtime.getProperty("test.unset", 3));
    }
}
