package com.zallador.jopaz.logger;

/**
 * A logging level to control or suppress the generated output.
 */
public enum LoggingLevel {
    /** Turn off logging */
    OFF,

    /** Enable fatal logging */
    FATAL,

    /** Enable error logging */
    ERROR,

    /** Enable warning logging */
    WARNING,

    /** Enable info logging */
    INFO,

    /** Enable debug logging */
    DEBUG,

    /** Enable trace logging */
    TRACE;

    /** Default logging level */
    public static final LoggingLevel DEFAULT_LOGGING_LEVEL = ERROR;
}
