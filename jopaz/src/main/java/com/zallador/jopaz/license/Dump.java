package com.zallador.jopaz.license;

import com.zallador.jopaz.logger.Logger;
import com.zallador.jopaz.logger.LoggingLevel;
import com.zallador.jopaz.logger.PrintWriterLogger;

import java.io.PrintWriter;

/**
 * Writes the messages of the license checks to System.out.
 */
public class Dump {

	/**
	 * Autoflush makes lines appear at once. The PrintWriter keeps the System.out of class
	 * initialization, so a later System.setOut is not seen.
	 */
	private static final Logger logger =
			new PrintWriterLogger(new PrintWriter(System.out, true), LoggingLevel.DEFAULT_LOGGING_LEVEL);

	/**
	 * Logs an error message
	 */
	public static void log(String message)
	{
		// Written at error level.
		logger.logError(message);
	}

	/**
	 * Logs a message at every logging level
	 */
	public static void loga(String message)
	{
		logger.log(message);
	}
}
