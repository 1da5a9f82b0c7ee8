package com.veltera.profiler;

import java.io.File;
import java.lang.instrument.Instrumentation;

/**
 * The java agent that starts the profiler:
 * java -javaagent:veltera.jar -Djopaz.profiler.txt=FILE -Djopaz.profiler.xml=FILE -Djopaz.profiler.html=DIR
 *      [-Djopaz.profiler.include=REGEXP,...] [-Djopaz.profiler.exclude=REGEXP,...] ...
 * The patterns match the internal class names, as demo/.*
 */
public class ProfilerAgent {

    /**
     * Reports are written only when the JVM runs its shutdown hooks, so they cover every call made
     * up to a normal exit.
     */
    public static void premain(String agentArgs, Instrumentation inst) {
        final Profiler profiler = Profiler.getSharedInstance(
                file("jopaz.profiler.html"), file("jopaz.profiler.xml"), file("jopaz.profiler.txt"),
                System.getProperty("jopaz.profiler.include"), System.getProperty("jopaz.profiler.exclude"));
        // With no profiler, neither a transformer nor a shutdown hook is installed, and the
        // program runs unprofiled.
        if (profiler == null) {
            return;
        }
        inst.addTransformer(profiler.getTransformer());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                profiler.shutdownAndPrintReports();
            }
        });
    }

    private static File file(String property) {
        String name = System.getProperty(property);
        // An unset property gives null rather than a File.
        return name == null ? null : new File(name);
    }
}
