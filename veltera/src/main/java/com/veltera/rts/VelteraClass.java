package com.veltera.rts;

/**
 * Marks a class compiled from COBOL.
 */
public interface VelteraClass {
}
