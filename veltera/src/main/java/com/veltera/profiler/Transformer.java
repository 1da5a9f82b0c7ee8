/*
 * Instruments classes with Javassist as they are loaded. A class name must pass the include and
 * exclude patterns. The class must also implement VelteraClass outside the listed packages, or be
 * nested in a class this instance already transformed. Each instrumented class gains a profiler
 * field. Each paragraph-like method gains a Paragraph field and is wrapped in enterPar and exitPar
 * calls. Each call method, and each constructor of a "$class$" nested class, increments a Program
 * count. transformedClassNames is the shared state that carries the debug flag from an outer class
 * to classes nested in it.
 */
package com.veltera.profiler;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

public class Transformer implements ClassFileTransformer
{

    /**
     * check compares against these exact package names, so subpackages of them are not excluded.
     */
    private static final Set<String> invalidPackageNames;

    /**
     * Source fragments compiled into the instrumented code. $profiler$, $program$N and
     * $paragraph$N name the fields added to each class. The len* values are the prefix lengths
     * that the reusable builders in transform are cut back to.
     */
    private static final String prClass = Profiler.class.getName();

    private static final String prMtd = prClass + ".getProfiler(";

    private static final String prInst = "$profiler$";

    private static final String pgmInst = "$program$";

    private static final int lenPgmArg = pgmInst.length();

    private static final String iArg = "$paragraph$";

    private static final int lenIArg = iArg.length();

    private static final String iCnr = prInst
            + ".getParagraph(\"";

    private static final int lenICnr = iCnr.length();

    private static final String iMtd = prInst + ".enterPar(";

    private static final int lenIMtd = iMtd.length();

    private static final String oMtd = prInst + ".exitPar();";

    /**
     * Expands to Profiler's fully qualified name + ".getProfiler().getProgram(\"", to which a
     * class name and the debug flag are appended.
     */
    private final String ciMtd = prMtd + ").getProgram(\"";

    private final int lenCIMtd = ciMtd.length();

    private final ClassPool classPool;

    private final CtClass profClass;

    private final CtClass paragClass;

    private final CtClass pgmClass;

    private final Pattern[] inclRegExp;

    private final Pattern[] exclRegExp;

    private static final String EP_PREFIX = "_entry_Point$";

    /**
     * Maps each instrumented class name to its debug flag. It is a synchronized map, so concurrent
     * transform calls can read and write it.
     */
    private Map<String, Boolean> transformedClassNames = Collections.synchronizedMap(new HashMap<String, Boolean>());

    static
    {
        Set<String> s = new HashSet<String>();
        s.add("com.veltera.lib");
        s.add("com.veltera.lib_n");
        s.add("com.veltera.so");
        s.add("com.veltera.son");
        invalidPackageNames = Collections.unmodifiableSet(s);
    }

    /**
     * True when no character is lowercase, so digits, '-', '_' and the empty string pass:
     * "MAIN-100" is true, "Main" is false.
     */
    private static final boolean isUpperCase(String s)
    {
        int len = s.length();
        for (int i = 0; i < len; i++)
        {
            if (Character.isLowerCase(s.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * incl and excl are comma-separated regular expressions, compiled here. A malformed pattern
     * makes the constructor throw. Javassist handles for Profiler, Paragraph and Program are
     * resolved once so every transform can add fields of those types.
     */
    public Transformer(String incl, String excl) throws Exception
    {
        ClassPool cp = ClassPool.getDefault();
        CtClass p;
        try
        {
            p = cp.get(Profiler.class.getName());
        }
        catch (Exception ex)
        {
            // When the default pool cannot resolve Profiler, a child pool that also searches the
            // class loader the default pool reports is tried; if that fails too, the constructor
            // throws.
            ClassLoader cl = cp.getClassLoader();
            cp = new ClassPool(cp);
            cp.appendClassPath(new LoaderClassPath(cl));
            p = cp.get(Profiler.class.getName());
        }
        classPool = cp;
        profClass = p;
        paragClass = classPool.get(Paragraph.class.getName());
        pgmClass = classPool.get(Program.class.getName());

        if (incl != null && incl.length() > 0)
        {
            String[] s = incl.split(",");
            inclRegExp = new Pattern[s.length];
            for (int i = 0; i < inclRegExp.length; i++)
            {
                inclRegExp[i] = Pattern.compile(s[i]);
            }
        }
        else
        {
            inclRegExp = null;
        }
        if (excl != null && excl.length() > 0)
        {
            String[] s = excl.split(",");
            exclRegExp = new Pattern[s.length];
            for (int i = 0; i < exclRegExp.length; i++)
            {
                exclRegExp[i] = Pattern.compile(s[i]);
            }
        }
        else
        {
            exclRegExp = null;
        }
    }

    /**
     * Each pattern must match the whole name. With no include patterns everything is included; any
     * exclude match then rejects. For example, include "com/app/.*" with exclude ".*Test" rejects
     * "com/app/FooTest".
     */
    public boolean matches(String s)
    {
        boolean result = true;
        if (inclRegExp != null && inclRegExp.length > 0)
        {
            result = false;
            for (int i = 0; i < inclRegExp.length; i++)
            {
                if (inclRegExp[i].matcher(s).matches())
                {
                    result = true;
                    break;
                }
            }
        }
        if (result)
        {
            if (exclRegExp != null && exclRegExp.length > 0)
            {
                for (int i = 0; i < exclRegExp.length; i++)
                {
                    if (exclRegExp[i].matcher(s).matches())
                    {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className,
	    Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
	    byte[] classfileBuffer) throws IllegalClassFormatException
    {
        byte[] byteCode = classfileBuffer;

        // The JVM passes className in internal form with slashes, so patterns are matched against
        // names like "com/app/Foo".
        if (matches(className))
        {
            try
            {
                CtClass[] ctClass = new CtClass[1];
                byteCode = transform(classfileBuffer, null, ctClass);
                // Detaching drops the CtClass from the pool so the pool does not keep every class
                // it has parsed.
                ctClass[0].detach();
            }
            catch (Throwable ex)
            {
                // on failure the original bytecode is returned unchanged
                ex.printStackTrace();
            }
        }
        return byteCode;
    }

    /**
     * Always instruments with the given debug flag, skipping the pattern, marker-interface and
     * nesting checks. Exceptions reach the caller.
     */
    public byte[] transformBytes(byte[] classfileBuffer, boolean debug)
	    throws Throwable
    {
        CtClass[] ctClass = new CtClass[1];
        classfileBuffer = transform(classfileBuffer, debug, ctClass);
        ctClass[0].detach();
        return classfileBuffer;
    }

    /**
     * Accepts only non-interface classes that implement VelteraClass and are not in an excluded
     * package; the default package is accepted. An interface that cannot be resolved counts as not
     * matching.
     */
    private static boolean check(CtClass ctClass)
    {
        if (ctClass.isInterface())
            return false;
        try
        {
            if (!Implements(ctClass, "com.veltera.rts.VelteraClass"))
                return false; // not a COBOL class
            String pkg = ctClass.getPackageName();
            return (pkg == null) || (pkg.length() == 0)
                    || !invalidPackageNames.contains(pkg);
        }
        catch (NotFoundException e)
        {
            return false;
        }
    }

    private static boolean Implements(CtClass ctClass, String intfName)
	    throws NotFoundException
    {
        return Implements(ctClass, intfName, new HashSet<String>());
    }

    /**
     * Walks only the interfaces declared on ctClass and, recursively, their super-interfaces;
     * superclasses are not walked. intfs records visited names so an interface reachable by two
     * paths is searched once.
     */
    private static boolean Implements(CtClass ctClass, String intfName,
	    Set<String> intfs) throws NotFoundException
    {
        String name;
        for (CtClass intf : ctClass.getInterfaces())
        {
            name = intf.getName();
            if (!intfs.contains(name))
            {
                if (intfName.equals(name))
                {
                    return true;
                }
                else
                {
                    intfs.add(name);
                    if (Implements(intf, intfName, intfs))
                        return true;
                }
            }
        }
        return false;
    }

    private final byte[] transform(byte[] classfileBuffer, Boolean debug,
	    CtClass[] ctClass) throws Throwable
    {
        byte[] result = classfileBuffer;
        // The parsed class goes back through the one-element array so callers can detach it even
        // when no bytecode is produced.
        ctClass[0] = classPool
                .makeClass(new ByteArrayInputStream(classfileBuffer));
        // In automatic mode the debug flag comes from the VelteraDebugger interface. A class that
        // fails check is still instrumented when its declaring class is already in
        // transformedClassNames, and it then takes that class's stored debug flag instead.
        // Otherwise the original bytes are returned.
        if (debug == null)
        {
            debug = Implements(ctClass[0], "com.veltera.debugger.VelteraDebugger");
            CtClass dc;
            if (check(ctClass[0])
                    || (((dc = ctClass[0].getDeclaringClass()) != null) && ((debug = transformedClassNames
                            .get(dc.getName())) != null)))
            {
                transform(ctClass[0], debug);
                result = ctClass[0].toBytecode();
            }
        }
        else
        {
            transform(ctClass[0], debug);
            result = ctClass[0].toBytecode();
        }
        return result;
    }

    /**
     * Rewrites one class in place. It derives the program name under which counters are reported,
     * adds the profiler field, then visits every declared method and instruments "call" methods
     * and paragraph methods. Finally it records the class as transformed.
     */
    private final void transform(CtClass ctClass, Boolean debug)
	    throws Throwable
    {
        int idx, idx2;
        boolean velteraCall = Implements(ctClass, "com.veltera.rts.VelteraCall");
        CtMethod method;
        String mtdName, secName;
        CtMethod[] methods = ctClass.getDeclaredMethods();
        StringBuilder sbMtd = new StringBuilder(iMtd);
        StringBuilder sbArg = new StringBuilder(iArg);
        StringBuilder sbCnr = new StringBuilder(iCnr);
        StringBuilder sbCallArg = new StringBuilder(pgmInst);
        StringBuilder sbCMtd = new StringBuilder(ciMtd);
        String className = ctClass.getName();
        boolean velteraModule = velteraCall;
        // The 7 is the length of "$class$". "pkg.Main$class$Inner$1" becomes "pkg.Main::Inner";
        // without a later '$' the name is left unchanged and the class is not treated as a module.
        if ((idx = className.indexOf("$class$")) >= 0)
        {
            if ((idx2 = className.indexOf('$', idx + 7)) >= 0)
            {
                // inner class: to be renamed
                className = className.substring(0, idx) + "::"
                        + className.substring(idx + 7, idx2);
                velteraModule = true;
                CtConstructor[] ctrs = ctClass.getConstructors();
                for (CtConstructor ctr : ctrs)
                {
                    // Each builder is cut back to its fixed prefix before appending; without this,
                    // text from earlier iterations would pile up.
                    sbCMtd.setLength(lenCIMtd);
                    sbCMtd.append(className);
                    sbCMtd.append("\"," + debug + ").count++;");
                    ctr.insertBefore(sbCMtd.toString());
                }
            }
        }
        else if (className.matches(".+\\$\\d*inner_\\d+"))
        {
            // inner (anonymous) class: to be renamed
            CtClass declCl;
            if ((declCl = ctClass.getDeclaringClass()) != null)
            {
                className = declCl.getName();
                velteraModule = true;
            }
        }

        int cnt = 0;
        int cntcall = 0;
        boolean ep;
        // Added before any method is modified, because the fragments inserted below refer to
        // $profiler$.
        CtField pr = new CtField(profClass, prInst, ctClass);
        ctClass.addField(pr, prMtd + ")");
        for (int i_m = 0; i_m < methods.length; i_m++)
        {
            method = methods[i_m];
            mtdName = method.getName();
            // Each call method gets its own $program$N field initialized with
            // getProgram(className, debug), and increments that field's count on entry.
            if (velteraCall && "call".equals(mtdName))
            {
                sbCallArg.setLength(lenPgmArg);
                sbCallArg.append(cntcall++);
                sbCMtd.setLength(lenCIMtd);
                sbCMtd.append(className);
                sbCMtd.append("\"," + debug + ")");
                CtField fCall = new CtField(pgmClass, sbCallArg.toString(),
                        ctClass);
                ctClass.addField(fCall, sbCMtd.toString());
                sbCallArg.append(".count++;");
                method.insertBefore(sbCallArg.toString());
            }
            else if ((ep = mtdName.startsWith(EP_PREFIX))
                    || (velteraModule && isUpperCase(mtdName) && !mtdName
                            .startsWith("EXEC_SQL_DECLARE_CURSOR$$")))
            {
                if (ep)
                {
                    // "_entry_Point$main" becomes "(ENTRY) MAIN".
                    mtdName = "(ENTRY) "
                            + mtdName.substring(EP_PREFIX.length())
                                    .toUpperCase();
                }
                // "PARA$$SEC$x" becomes "PARA of SEC", and "SEC$$SEC" becomes "SEC section"; text
                // after a further '$' in the section part is dropped.
                if ((idx = mtdName.indexOf("$$")) >= 0)
                {
                    secName = mtdName.substring(idx + 2);
                    mtdName = mtdName.substring(0, idx);
                    if ((idx = secName.indexOf('$')) >= 0)
                    {
                        secName = secName.substring(0, idx);
                    }
                    if (mtdName.equals(secName))
                    {
                        mtdName += " section";
                    }
                    else
                    {
                        mtdName += " of " + secName;
                    }
                }

                // Builds the initializer $profiler$.getParagraph("pkg.Main","PARA of SEC") for a
                // new field $paragraph$N, where N counts paragraphs within this class from 0.
                sbCnr.setLength(lenICnr);
                sbCnr.append(className);
                sbCnr.append("\",\"");
                sbCnr.append(mtdName);
                sbCnr.append("\")");
                sbArg.setLength(lenIArg);
                sbArg.append(cnt++);
                CtField f = new CtField(paragClass, sbArg.toString(), ctClass);
                ctClass.addField(f, sbCnr.toString());
                sbMtd.setLength(lenIMtd);
                sbMtd.append(sbArg.toString());
                sbMtd.append(");");

                // exitPar is inserted with asFinally true, so it also runs when the method exits
                // by an exception, keeping each enterPar matched.
                method.insertBefore(sbMtd.toString());
                method.insertAfter(oMtd, true);
            }
        }
        // Recorded only after every method is instrumented, so a class whose instrumentation
        // throws is not recorded.
        transformedClassNames.put(ctClass.getName(), debug);
    }
}
