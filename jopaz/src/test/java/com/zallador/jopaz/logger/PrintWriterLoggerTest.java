/*
 * Checks the level filtering and the byte dump of PrintWriterLogger, which writes into a
 * StringWriter at level ERROR.
 */
package com.zallador.jopaz.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PrintWriterLoggerTest {

    private final StringWriter text = new StringWriter();
    private final Logger logger = new PrintWriterLogger(new PrintWriter(text), LoggingLevel.ERROR);

    @Test
    public void levelsBelowTheCurrentOneAreDropped() {
        // At ERROR, info, debug, trace and warning are dropped, error and fatal are kept, and
        // log(String[]) is written regardless of the level.
        logger.logInfo("info");
        logger.logDebug("debug");
        logger.logTrace("trace");
        logger.logWarning("warning");
        logger.logError("error");
        logger.logFatal("fatal");
        logger.log(new String[] { "al", "ways" });
        assertEquals(String.format("error%nfatal%nalways%n"), text.toString());
        // After OFF, even fatal and error with an exception add nothing.
        logger.setLevel(LoggingLevel.OFF);
        logger.logFatal("fatal");
        logger.logError("error", new IllegalStateException());
        assertEquals(String.format("error%nfatal%nalways%n"), text.toString());
    }

    @Test
    public void bytesAreDumpedAsHexAndCharacters() {
        // The line feed byte shows as 0A in the hex part and as '.' in the character part.
        logger.dumpBytes("title", "Hi\n".getBytes(StandardCharsets.US_ASCII), StandardCharsets.US_ASCII);
        String dump = text.toString();
        assertTrue(dump, dump.startsWith("title"));
        assertTrue(dump, dump.contains("48 69 0A "));
        assertTrue(dump, dump.contains(" Hi."));
    }
}
