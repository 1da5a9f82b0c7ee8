/*
 * Writes log text, stack traces and byte dumps to one PrintWriter and flushes after each write, so
 * output shows up at once even when the writer does not flush on its own. The logging level is
 * only handed to the base class; the methods here write whatever reaches them.
 */
package com.zallador.jopaz.logger;

import java.io.PrintWriter;
import java.nio.charset.Charset;

/**
 * Logger that writes to a PrintWriter.
 */
public class PrintWriterLogger extends Logger {

    private static final int BYTES_PER_LINE = 16;

    private final PrintWriter writer;

    public PrintWriterLogger(PrintWriter writer, LoggingLevel loggingLevel) {
        super(loggingLevel);
        this.writer = writer;
    }

    @Override
    public void printStackTrace(Throwable ex) {
        // A null throwable writes nothing, so log(message, null) prints just the message.
        if (ex != null) {
            ex.printStackTrace(writer);
            writer.flush();
        }
    }

    @Override
    public void log(String message) {
        writer.println(message);
        writer.flush();
    }

    @Override
    void log(String message, Throwable ex) {
        log(message);
        printStackTrace(ex);
    }

    @Override
    public void log(String[] message) {
        // The parts are joined with no separator, so {"al", "ways"} is written as "always".
        StringBuilder line = new StringBuilder();
        for (String part : message) {
            line.append(part);
        }
        log(line.toString());
    }

    /**
     * Writes the bytes 16 a line: offset, hex and the characters, '.' for a control character
     */
    @Override
    public void dumpBytes(String title, byte[] bytes, Charset charset) {
        writer.println(title);
        // Example: the 3 bytes "Hi\n" give one row: 00000000, then 48 69 0A, then thirteen blank
        // three-space slots that keep the text column aligned, then Hi. with the line feed shown
        // as '.'. An empty array writes only the title.
        for (int lineStart = 0; lineStart < bytes.length; lineStart += BYTES_PER_LINE) {
            int lineLength = Math.min(BYTES_PER_LINE, bytes.length - lineStart);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < BYTES_PER_LINE; i++) {
                hex.append(i < lineLength ? String.format("%02X ", bytes[lineStart + i]) : "   ");
            }
            char[] chars = new String(bytes, lineStart, lineLength, charset).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (Character.isISOControl(chars[i])) {
                    chars[i] = '.';
                }
            }
            writer.println(String.format("%08X  ", lineStart) + hex + " " + new String(chars));
        }
        writer.flush();
    }

    @Override
    public PrintWriter getPrintWriter() {
        return writer;
    }
}
