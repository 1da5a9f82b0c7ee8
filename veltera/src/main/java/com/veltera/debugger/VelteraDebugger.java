package com.veltera.debugger;

/**
 * Marks a COBOL program compiled in debug mode.
 */
public interface VelteraDebugger {
}
