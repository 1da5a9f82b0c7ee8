package com.veltera.profiler;

/**
 * Call counter of one program; instrumented programs hold it in fields.
 */
public class Program {
    public final String name;
    public final boolean debug;
    /**
     * Incremented by injected "count++" statements with no locking.
     */
    public int count;   // times called

    public Program(String name, boolean debug) {
        this.name = name;
        this.debug = debug;
    }
}
