/*
 * Hands out a DocumentBuilderFactory from the platform's default JAXP lookup, with no settings
 * changed.
 */
package com.veltera.rts;

import javax.xml.parsers.DocumentBuilderFactory;

public class RtsUtil {

    public static DocumentBuilderFactory newDocumentBuilderFactory() {
        return DocumentBuilderFactory.newInstance();
    }
}
