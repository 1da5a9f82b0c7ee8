package com.veltera.profiler;

/**
 * Counters of one paragraph of a program; instrumented programs hold it in fields.
 * Ordered by self time, the largest first.
 */
public class Paragraph implements Comparable<Paragraph> {
    public final String progName;
    public final String methName;
    public int count;   // times entered
    public long accum;  // self time in nanoseconds
    public long start;  // time of the last entry or resume, 0 when not running
    public int debug;   // 1 if the program is compiled in debug mode

    public Paragraph(String className, String methodName) {
        this.progName = className;
        this.methName = methodName;
    }

    @Override
    public int compareTo(Paragraph o) {
        // The arguments are swapped to give descending self time. Long.compare cannot overflow,
        // unlike a subtraction.
        return Long.compare(o.accum, accum);
    }
}
