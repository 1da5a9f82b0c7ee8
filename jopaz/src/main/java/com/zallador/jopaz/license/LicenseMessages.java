package com.zallador.jopaz.license;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the license errors, read from LicenseMessages.properties.
 */
public class LicenseMessages {

	private static final String BUNDLE_NAME = "com.zallador.jopaz.license.LicenseMessages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialization. A missing bundle fails that initialization rather than
	 * a single getString call.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private LicenseMessages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key shows up as "!key!" in the text instead of throwing.
			return '!' + key + '!';
		}
	}

	/**
	 * @param key the message number
	 * @param detail placed into the text at {0}
	 */
	public static String getString(String key, String detail)
	{
		// MessageFormat treats a single quote as an escape, so an apostrophe in a text must be
		// doubled.
		return MessageFormat.format(getString(key), detail);
	}
}
