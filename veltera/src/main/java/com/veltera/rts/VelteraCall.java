package com.veltera.rts;

/**
 * Marks a compiled COBOL program that is called through its call method.
 */
public interface VelteraCall extends VelteraClass {
}
