package com.zallador.jopaz.logger;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * abstract Logger class to log some messages. The place were the message is logged depends on the
 * actual class implementation of this abstract class.
 *
 */
public abstract class Logger {

    /**
     * Filtering relies on the declaration order of LoggingLevel: OFF is 0, FATAL 1, ERROR 2,
     * WARNING 3, INFO 4, DEBUG 5, TRACE 6. A message passes when the current ordinal is at least
     * the message's ordinal, so reordering the enum constants changes what every method below lets
     * through.
     */
    private static final int ORDINAL_INFO    = LoggingLevel.INFO.ordinal();
    private static final int ORDINAL_TRACE   = LoggingLevel.TRACE.ordinal();
    private static final int ORDINAL_DEBUG   = LoggingLevel.DEBUG.ordinal();
    private static final int ORDINAL_WARNING = LoggingLevel.WARNING.ordinal();
    private static final int ORDINAL_FATAL   = LoggingLevel.FATAL.ordinal();
    private static final int ORDINAL_ERROR   = LoggingLevel.ERROR.ordinal();

    /**
     * Only the ordinal is kept. With ERROR (2), logFatal (1) and logError (2) emit, logWarning (3)
     * and later levels do not, and OFF (0) suppresses everything.
     */
    private int             currentLevelOrdinal;

    /**
     * Constructs a Logger with the given logging level.
     * 
     * @param loggingLevel
     *            The enum representing the actual {@link LoggingLevel}
     */
    public Logger(LoggingLevel loggingLevel) {
        // A null level throws NullPointerException here, so a Logger never exists without a level.
        currentLevelOrdinal = loggingLevel.ordinal();
    }

    /**
     * logs a stack trace but only if the logging level is set to ERROR or higher
     * 
     * @param ex
     *            A Throwable to be logged, may be null
     */
    public void printStackTraceError(Throwable ex) {
        // Passes at ERROR and every more verbose level such as WARNING or TRACE, and is skipped at
        // FATAL and OFF.
        if (currentLevelOrdinal >= ORDINAL_ERROR) {
            printStackTrace(ex);
        }
    }

    /**
     * logs a stack trace but only if the logging level is set to FATAL or higher
     * 
     * @param ex
     *            A Throwable to be logged, may be null
     */
    public void printStackTraceFatal(Throwable ex) {
        // Passes at every level except OFF, so this is the last stack trace still printed when
        // ERROR output is off.
        if (currentLevelOrdinal >= ORDINAL_FATAL) {
            printStackTrace(ex);
        }
    }

    /**
     * Logs a stack trace for the given Throwable
     * 
     * @param ex
     *            A Throwable to be logged, may be null
     */
    public abstract void printStackTrace(Throwable ex);

    /**
     * Log the given message
     * 
     * @param message
     *            The message to be logged, may be null
     */
    public abstract void log(String message);

    /**
     * Log the given message, but only if the logging level is set to INFO or higher The specific
     * logging method's definition is in the implementation class of
     * {@link com.zallador.jopaz.logger.Logger}.
     * 
     * @param message
     *            The message to be logged.
     */
    public final void logInfo(String message) {
        if (currentLevelOrdinal >= ORDINAL_INFO) {
            log(message);
        }
    }

    /**
     * Log the given message, but only if the logging level is set to TRACE or higher The specific
     * logging method's definition is in the implementation class of
     * {@link com.zallador.jopaz.logger.Logger}.
     * 
     * @param message
     *            The message to be logged.
     */
    public final void logTrace(String message) {
        if (currentLevelOrdinal >= ORDINAL_TRACE) {
            log(message);
        }
    }

    /**
     * Log the given message, but only if the logging level is set to DEBUG or higher The specific
     * logging method's definition is in the implementation class of
     * {@link com.zallador.jopaz.logger.Logger}.
     * 
     * @param message
     *            The message to be logged.
     */
    public final void logDebug(String message) {
        if (currentLevelOrdinal >= ORDINAL_DEBUG) {
            log(message);
        }
    }

    /**
     * Log the given message, but only if the logging level is set to WARNING or higher The specific
     * logging method's definition is in the implementation class of
     * {@link com.zallador.jopaz.logger.Logger}.
     * 
     * @param message
     *            The message to be logged.
     */
    public void logWarning(String message) {
        if (currentLevelOrdinal >= ORDINAL_WARNING) {
            log(message);
        }
    }

    /**
     * Log the given message, but only if the logging level is set to FATAL or higher The specific
     * logging method's definition is in the implementation class of
     * {@link com.zallador.jopaz.logger.Logger}.
     * 
     * @param message
     *            The message to be logged.
     */
    public void logFatal(String message) {
        if (currentLevelOrdinal >= ORDINAL_FATAL) {
            log(message);
        }
    }

    /**
     * Log the given message, but only if the logging level is set to ERROR or higher The specific
     * logging method's definition is in the implementation class of
     * {@link com.zallador.jopaz.logger.Logger}.
     * 
     * @param message
     *            The message to be logged.
     */
    public void logError(String message) {
        if (currentLevelOrdinal >= ORDINAL_ERROR) {
            log(message);
        }
    }

    /**
     * Log the given message and the given throwable, but only if the logging level is set to ERROR
     * or higher The specific logging method's definition is in the implementation class of
     * {@link com.zallador.jopaz.logger.Logger}.
     * 
     * @param message
     *            The message to be logged.
     * @param ex
     *            The throwable to be logged
     */
    public void logError(String message, Throwable ex) {
        if (currentLevelOrdinal >= ORDINAL_ERROR) {
            log(message, ex);
        }
    }

    /**
     * Log the given message and the given throwable, but only if the logging level is set to FATAL
     * or higher The specific logging method's definition is in the implementation class of
     * {@link com.zallador.jopaz.logger.Logger}.
     * 
     * @param message
     *            The message to be logged.
     * @param ex
     *            The throwable to be logged
     */
    public void logFatal(String message, Throwable ex) {
        if (currentLevelOrdinal >= ORDINAL_FATAL) {
            log(message, ex);
        }
    }

    /**
     * Log the given throwable. The check whether the appropriate logging level is chosen or not is
     * done in the public callers, so it is not checked here.
     * 
     * @param message
     *            A meaningful message
     * @param ex
     *            The throwable to be logged
     */
    abstract void log(String message, Throwable ex);

    /**
     * Log the given message, The specific logging method's definition is in the implementation class
     * of {@link com.zallador.jopaz.logger.Logger}.
     * 
     * @param message
     *            The message parts to be logged
     */
    public abstract void log(String[] message);

    /**
     * dump the byte array
     * 
     * @param title
     *            The String message which will appear before the dumped bytes
     * @param bytes
     *            The byte array to be dumped
     * @param charset
     *            The character set which will be used to convert bytes into characters
     */
    public abstract void dumpBytes(String title, byte[] bytes, Charset charset);

    /**
     * Get reference to internal PrintWriter, may be null
     * 
     * @return Internal PrintWriter
     */
    public abstract PrintWriter getPrintWriter();

    /**
     * Checks if on a priority level the logger is logging or not.
     * 
     * @param level
     *            The {@link LoggingLevel} to be checked
     * 
     * @return <tt>true</tt> if logger is logging, <tt>false</tt> otherwise
     */
    final boolean enabled(LoggingLevel level) {
        // Same rule as the fixed-level checks, for a level chosen at run time. A null level throws
        // NullPointerException.
        return currentLevelOrdinal >= level.ordinal();
    }

    /**
     * Checks if on INFO priority level the logger is logging or not.
     * 
     * @return <tt>true</tt> if logger is logging on INFO level, <tt>false</tt> otherwise
     */
    public final boolean infoEnabled() {
        return currentLevelOrdinal >= ORDINAL_INFO;
    }

    /**
     * Checks if on TRACE priority level the logger is logging or not.
     * 
     * @return <tt>true</tt> if logger is logging on TRACE level, <tt>false</tt> otherwise
     */
    public final boolean traceEnabled() {
        return currentLevelOrdinal >= ORDINAL_TRACE;
    }

    /**
     * Checks if on DEBUG priority level the logger is logging or not.
     * 
     * @return <tt>true</tt> if logger is logging on DEBUG level, <tt>false</tt> otherwise
     */
    public final boolean debugEnabled() {
        return currentLevelOrdinal >= ORDINAL_DEBUG;
    }

    /**
     * Set the current level of logging
     * 
     * @param level
     *            The new {@link LoggingLevel}
     */
    public final void setLevel(LoggingLevel level) {
        // A null level throws NullPointerException before the field is touched, so the previous
        // level stays in effect.
        currentLevelOrdinal = level.ordinal();
    }

    /**
     * Dump byte buffer, internally it transforms the byte buffer into a byte array and calls
     * dumpBytes(title,byte[],charset)
     * 
     * @param title
     *            The String message which will appear before the dumped bytes
     * @param buffer
     *            The byte buffer to be dumped
     * @param charset
     *            The character set which will be used to convert bytes into characters
     */
    public void dumpBytes(String title, ByteBuffer buffer, Charset charset) {
        // Only the bytes between position and limit are dumped. An empty buffer still produces a
        // call with a zero-length array.
        final int size = buffer.remaining();
        final byte[] b = new byte[size];

        if (buffer.hasArray()) {
            // arrayOffset is added because a sliced or wrapped buffer may start partway into its
            // backing array. Example: offset 4 and position 2 start the copy at array index 6.
            System.arraycopy(buffer.array(), buffer.arrayOffset() + buffer.position(), b, 0, size);
        } else {
            // Absolute get is used so the buffer's position is left unchanged. This path also
            // covers direct and read-only buffers, which report no accessible array.
            final int pos = buffer.position();
            for (int i = 0; i < size; i++) {
                b[i] = buffer.get(pos + i);
            }
        }
        // The dump always goes through the byte[] overload, so subclasses only implement that one.
        dumpBytes(title, b, charset);
    }
}
