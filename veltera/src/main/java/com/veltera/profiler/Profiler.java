/*
 * Measures how much wall-clock time is spent in each paragraph of generated programs and writes
 * the totals as HTML, XML and plain-text reports. Callers bracket each paragraph with enterPar and
 * exitPar. Those calls keep a stack of open paragraphs and charge elapsed nanoseconds only to the
 * paragraph on top, so a caller's time excludes its callees. A calibration run in the static
 * initializer sets two overhead constants, and these are added to each restarted clock to discount
 * the profiler's own cost. One shared instance is driven through the static enableAll, disableAll,
 * flushAll and setAll entry points. Each of these locks that instance, returns 1 when it does not
 * exist yet and 0 on success.
 */
package com.veltera.profiler;

import com.veltera.rts.RtsUtil;
import com.veltera.rts.RuntimeImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Profiler {
    public final static String ident="$Id: Profiler.java 37606 2024-01-30 17:43:36Z dev_user $"; //$NON-NLS-1$
    public final static String rev="$Revision: 37606 $"; //$NON-NLS-1$

    /**
     * Names of the static files that the HTML pages reference; createHtmlReport copies each one
     * into a resources folder beside the pages.
     */
    private static final String resources[] = {
    	"app.js",
    	"clear.png",
    	"clear.svg",
    	"down.gif",
    	"method.gif",
    	"program.gif",
    	"report.css",
    	"report.gif",
    	"sort.gif",
    	"sort.js",
    	"up.gif",
    	"warn.gif",
    };

	/**
	 * Keyed by class name, a colon and method name, so each pair maps to exactly one Paragraph
	 * whose counters survive across flushes.
	 */
	private Map<String,Paragraph> paragraphMap;
	private Map<String,Program> programMap;

	/**
	 * Bottom is the outermost open paragraph. Only the top one has a running clock: enterPar
	 * zeroes the start of the paragraph it covers, and exitPar restarts the clock of the one it
	 * uncovers.
	 */
	private Stack<Paragraph> paragraphStack = new Stack<Paragraph>(); 

	// measured cost of the profiling calls themselves, see the static initializer
	private static final long overhead1, overhead2;
    
	/**
	 * Loaded lazily by loadResources on the first HTML report and reused afterwards.
	 */
	private Map<String,byte []> resourcesStream;
	/**
	 * Reference point for getElapsed; flushAll resets it so each report covers only the time since
	 * the previous flush.
	 */
	private long startTime = System.nanoTime();
	/**
	 * nanoTime at which profiling was last disabled, or 0 while enabled; enableAll subtracts it
	 * from the current time to get the length of the pause.
	 */
	private long disabledTime;
	/**
	 * Total nanoseconds spent disabled since startTime, subtracted from wall time in getElapsed.
	 */
	private long disabledTimeAccum;
	private File htmlDir; // null = html output disabled
	private File xmlFile; // null = xml output disabled
	private File txtFile; // null = txt output disabled

	/**
	 * While false, enterPar and exitPar still push and pop so the stack stays balanced, but they
	 * update no counters or clocks.
	 */
	private boolean enabled = true;
	
	private Transformer  transformer;
    private final boolean logEnabled;

	private final static NumberFormat percFormat = NumberFormat.getPercentInstance();
	private final static DateFormat dateFormat;
	private final static NumberFormat secFormat;
	private final static Calendar calendar = Calendar.getInstance();
	/**
	 * Created once by getSharedInstance; every static control method locks and works on this
	 * instance.
	 */
	private static Profiler sharedInstance;
	private static RuntimeImpl rtn;

	/**
	 * Orders rows in descending order by one visible HTML column, selected by colIdx. The column
	 * numbering shifts with the table kind and with the optional Debug column, so each of the four
	 * layouts has its own switch. For example, in the paragraph table without Debug, column 0 is
	 * Program, 1 is Paragraph, 2 and 3 are Self % and Seconds (both from accum), and 4 is Count.
	 */
	private static class ParagraphComparator implements Comparator<Paragraph> {
	    int colIdx;
	    boolean pgmTable; // program table or paragraph table
	    boolean hasDebugPgm;

	    ParagraphComparator(int colIdx, boolean pgmTable, boolean hasDebugPgm) {
	        this.colIdx = colIdx;
	        this.pgmTable = pgmTable;
	        this.hasDebugPgm = hasDebugPgm;
	    }

        @Override
        public int compare(Paragraph o1, Paragraph o2) {
            // Arguments are swapped (o2 against o1) throughout, so larger values and later names
            // sort first.
            if (pgmTable) {
                if (hasDebugPgm) {
                    switch(colIdx) {
                    case 1: return o2.debug - o1.debug;
                    case 2: case 3: {
                        // The long difference is reduced to its sign instead of being cast to int,
                        // because a cast could truncate a large difference and flip its sign.
                        long dl = o2.accum - o1.accum;
                        return dl > 0?1:(dl < 0?-1:0);
                    }
                    case 4: return o2.count - o1.count;
                    // Column 0 (Program) and any index not listed fall back to the program name.
                    default: return o2.progName.compareTo(o1.progName);
                    }
                } else {
                    switch(colIdx) {
                    case 1: case 2: {
                        long dl = o2.accum - o1.accum;
                        return dl > 0?1:(dl < 0?-1:0);
                    }
                    case 3: return o2.count - o1.count;
                    default: return o2.progName.compareTo(o1.progName);
                    }
                }
            } else {
                if (hasDebugPgm) {
                    switch(colIdx) {
                    case 1: return o2.debug - o1.debug;
                    case 2: return o2.methName.compareTo(o1.methName);
                    case 3: case 4: {
                        long dl = o2.accum - o1.accum;
                        return dl > 0?1:(dl < 0?-1:0);
                    }
                    case 5: return o2.count - o1.count;
                    default: return o2.progName.compareTo(o1.progName);
                    }
                } else {
                    switch(colIdx) {
                    case 1: return o2.methName.compareTo(o1.methName);
                    case 2: case 3: {
                        long dl = o2.accum - o1.accum;
                        return dl > 0?1:(dl < 0?-1:0);
                    }
                    case 4: return o2.count - o1.count;
                    default: return o2.progName.compareTo(o1.progName);
                    }
                }
            }
        }
	}

    /**
     * Creates the runtime on first use, because property lookups can happen before any profiler
     * exists.
     */
    static RuntimeImpl getRtn() {
        if (rtn == null)
            rtn = new RuntimeImpl();
        return rtn;
    }
    
	/**
	 * Starts enabled unless the enable property turns it off, and warns in reports whenever the
	 * trace-level property is above 0.
	 */
	public static Profiler newProfiler(File htmlDir, File xmlFile, File txtFile) {
	    return new Profiler(htmlDir, xmlFile, txtFile, 
	            getRtn().getProperty("jopaz.profiler.enable", true),
	            getRtn().getProperty("jopaz.tracelevel", 0) > 0);
	}

	/**
	 * Builds the shared profiler only on the first call; later calls return the same object and
	 * ignore their arguments. If building the Transformer fails, it returns null and leaves the
	 * shared instance unset, so a later call tries again.
	 */
	public static Profiler getSharedInstance(File htmlDir, File xmlFile, File txtFile, String incl, String excl) {
        if (sharedInstance == null) {
            Profiler p = Profiler.newProfiler(htmlDir, xmlFile, txtFile);
            // The property is in seconds; a positive value schedules one automatic
            // disable-and-flush after that delay (for example 30 becomes 30000 ms).
            long elapsTime = getRtn().getProperty("jopaz.profiler.elapse_time", 0);
            if (elapsTime > 0) {
                // A daemon timer, so a pending report does not keep the JVM alive.
                Timer t = new Timer(true);
                t.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        Profiler.disableAll();
                        Profiler.flushAll();
                    }
                }, elapsTime * 1000);
            }
            try {
                p.setTransformer(new Transformer(incl, excl));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            sharedInstance = p;
        }
        return sharedInstance;
	}
	
	public static Profiler getProfiler() {
	    return sharedInstance;
	}
	
	/**
	 * Resuming adds the length of the pause to disabledTimeAccum. It also restarts the top
	 * paragraph's clock, so the paused interval is not charged to it.
	 */
	public static int enableAll() {
	    if (sharedInstance == null) {
	        return 1;
	    }
        synchronized (sharedInstance) {
            Profiler p = sharedInstance;
            if (!p.enabled) {
                p.disabledTimeAccum += System.nanoTime() - p.disabledTime;
                p.disabledTime = 0;
                try {
                    // With an empty stack, peek throws and is swallowed; there is then no clock to
                    // restart.
                    Paragraph par = p.paragraphStack.peek();
                    par.start = overhead1 + System.nanoTime();
                } catch (Exception e) {}
                p.enabled = true;
            }
        }
        return 0;
	}

	/**
	 * Only records when the pause began. Clocks of open paragraphs are left as they are, because
	 * enableAll restarts the top one.
	 */
	public static int disableAll() {
        if (sharedInstance == null) {
            return 1;
        }
        synchronized (sharedInstance) {
            Profiler p = sharedInstance;
            if (p.enabled) {
                p.disabledTime = System.nanoTime();
                p.enabled = false;
            }
        }
        return 0;
	}

	/**
	 * Writes the reports for the interval since the last flush and then starts a new interval.
	 * Open paragraphs survive a flush unchanged.
	 */
	public static int flushAll() {
        if (sharedInstance == null) {
            return 1;
        }
        int rc = 0;
        synchronized (sharedInstance) {
            Profiler p = sharedInstance;
            // save paragraph call stack
            Vector<Paragraph> tmp = new Vector<Paragraph>(p.paragraphStack);
            // Unwinding the stack charges every open paragraph up to now, so the report includes
            // their time so far.
            while (!p.paragraphStack.isEmpty()) {
                p.exitPar();
            }
            try {
                p.doReport();
            } catch (IOException e) {
                rc = 2;
            }
            // Starts a new reporting interval. A profiler that is currently disabled treats the
            // new interval as having begun in a paused state.
            p.startTime = System.nanoTime();
            if (!p.enabled) {
                p.disabledTime = p.startTime;
            } else {
                p.disabledTime = 0;
            }
            p.disabledTimeAccum = 0;
            // reset all counters
            for (Paragraph par : p.paragraphMap.values()) {
                // Counters are zeroed but entries are kept, so Paragraph objects held by callers
                // stay valid.
                par.count = 0;
                par.accum = 0;
                par.start = 0;
            }
            for (Program pgm : p.programMap.values()) {
                pgm.count = 0;
            }

            // The vector copy lists the stack from bottom to top, so re-entering in this order
            // rebuilds the same nesting. When enabled, each re-entry counts once, so restored
            // paragraphs begin the new interval with count 1.
            for (Paragraph par : tmp) {
                // restore paragraph call stack
                p.enterPar(par);
            }
            // do not call the same reports again
            p.xmlFile = null;
            p.htmlDir = null;
            p.txtFile = null;
        }
        return rc;
	}

	/**
	 * type and outputPath are parallel arrays: the entry at each index of outputPath is the target
	 * for the format named at that index of type. Format names are matched ignoring case, and
	 * unknown names are skipped.
	 */
	public static int setAll(String [] type, File [] outputPath) {
        if (sharedInstance == null) {
            return 1;
        }
        synchronized (sharedInstance) {
            Profiler p = sharedInstance;
            for (int i=0; i < type.length; i++) {
                if ("xml".equalsIgnoreCase(type[i])) {
                    p.xmlFile = outputPath[i];
                } else if ("html".equalsIgnoreCase(type[i])) {
                    p.htmlDir = outputPath[i];
                } else if ("txt".equalsIgnoreCase(type[i])) {
                    p.txtFile = outputPath[i];
                }
            }
        }
        return 0;
	}
	
	/**
	 * A profiler created disabled is treated as paused since its creation time, so a later
	 * enableAll subtracts that span correctly.
	 */
	private Profiler(File htmlDir, File xmlFile, File txtFile, boolean enabled, boolean logEnabled) {
	    this.enabled = enabled;
	    this.disabledTime = enabled ? 0 : startTime;
	    this.htmlDir = htmlDir;
	    this.xmlFile = xmlFile;
	    this.txtFile = txtFile;
	    paragraphMap = new HashMap<String, Paragraph>();
	    programMap = new HashMap<String, Program>();
	    this.logEnabled = logEnabled;
	}

	/**
	 * Returns the obj representing the generated program, creating it if needed.
	 *
	 * @return Program
	 */
	public final synchronized Program getProgram(String progName, boolean debug) {
	    // Program objects are created once per name; the debug flag of later calls for the same
	    // name is ignored.
	    Program pgm = programMap.get(progName);
	    if (pgm == null) {
	        pgm = new Program(progName, debug);
	        programMap.put(progName, pgm);
	    }
	    return pgm;
	}


	/**
	 * enter the paragraph
	 */
	public final synchronized void enterPar(Paragraph p) {
	    // Charges the caller for the time since its clock last started, then pushes p and starts
	    // p's clock. Adding overhead1 to the start time removes the calibrated cost of the call
	    // from p's measured time.
	    if (enabled) {
	        long timeIn = System.nanoTime();
	        p.count++; 
	        // At the outermost level the stack is empty, and the resulting peek exception is
	        // swallowed.
	        try {
	            Paragraph pLast = paragraphStack.peek();
	            // Clamped at zero, because the overhead added to start can exceed a very short
	            // real interval.
	            pLast.accum += Math.max(0, timeIn - pLast.start);
	            pLast.start = 0;
	        } catch (Throwable e) {
	        }

	        paragraphStack.push(p);
	        // Time is read again after the bookkeeping, so the bookkeeping itself is not charged
	        // to p.
	        p.start = overhead1 + System.nanoTime();
	    } else {
	        // Pushed even while disabled, so a later exitPar pops the matching frame.
	        paragraphStack.push(p);
	    }
	}

	/**
	 * exit from the paragraph
	 */
	public final synchronized void exitPar() {
	    // Charges the finished paragraph and then restarts the caller's clock, offset by overhead2
	    // to discount the cost of exiting. Popping from an empty stack, or peeking after the
	    // outermost exit, throws inside the try and is ignored.
	    if (enabled) {
	        long timeIn = System.nanoTime();
	        try {
	            Paragraph p = paragraphStack.pop();
	            p.accum += Math.max(0, timeIn - p.start);
	            p.start = 0;

	            Paragraph pLast = paragraphStack.peek();
	            pLast.start = overhead2 + System.nanoTime();
	        } catch (Throwable e) {
	        }
	    } else {
	        paragraphStack.pop();
	    }
	}

    /**
     * Pads text with spaces up to len characters, on the right when left is true and on the left
     * otherwise; longer text is returned unchanged. The shortfall must not exceed the length of
     * blanks, or substring throws.
     */
    final static String fmt(String text, int len, boolean left) {
        int sLen = text.length();
        if (sLen < len) {
            if (left) {
                text += blanks.substring(0, len - sLen);
            } else {
                text = blanks.substring(0, len - sLen) + text;
            }
        }
        return text;
    }

	/**
	 * Wall time since startTime minus the completed disabled spans, in nanoseconds.
	 */
	private long getElapsed(long currTime) {
	    return currTime - startTime - disabledTimeAccum;
	}

	/**
	 * Writes each report whose target is set, in the order HTML, XML, text. An I/O failure in the
	 * HTML report propagates at once. XML parser or transformer failures are kept until the text
	 * report has been written and are then rethrown wrapped in an IOException.
	 */
	public void doReport() throws IOException {
	    Exception xmlError = null;
	    if (htmlDir != null) {
	        createHtmlReport();
	    }

	    if (xmlFile != null) {
	        try {
	            createXmlReport();
	        } catch (ParserConfigurationException e) {
	            e.printStackTrace();
	            xmlError = e;
	        } catch (TransformerException e) {
	            e.printStackTrace();
	            xmlError = e;
	        }
	    }

	    if (txtFile != null) {
	        createTextReport();
	    }
	    if (xmlError != null) {
	        throw new IOException(xmlError);
	    }
	}

    /**
     * Reads each listed resource fully into memory through the class loader. A resource that is
     * missing (the stream is null) or unreadable is logged and left out of the map, so it is not
     * copied later.
     */
    public void loadResources() {
        resourcesStream = new HashMap<String, byte []>();
        for (String resourceName : resources) {
            try {
                InputStream in =
                        this.getClass().getClassLoader().getResourceAsStream(
                            "com/veltera/coverage/resources/" + resourceName);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte buff [] = new byte[4096];
                // A read result of -1 marks the end of the stream; r can be 0 without ending the
                // loop.
                for (int r = in.read(buff); r >= 0 ; r = in.read(buff)) {
                    out.write(buff, 0, r);
                }
                in.close();
                out.close();
                resourcesStream.put(resourceName, out.toByteArray());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

	
	/**
	 * Copies the resource files next to the pages and then writes the paragraph page and the
	 * program page. If the output directory can neither be found nor created, it only logs the
	 * problem and returns.
	 */
	private void createHtmlReport() throws IOException {
	        if (!htmlDir.exists() && !htmlDir.mkdirs()) {
	            System.err.println("Cannot create '" + htmlDir + "'");
	            return;
	        }
	        File res = new File(htmlDir.getAbsolutePath() + "/resources");
	        res.mkdir();
	        if (resourcesStream == null) {
	            loadResources();
	        }
	        for (String rn : resourcesStream.keySet()) {
	            try {
	                OutputStream out = new FileOutputStream(new File(res.getAbsolutePath() + "/" + rn));
	                out.write(resourcesStream.get(rn));
	                out.close();
	            } catch(Exception ex) {
	                ex.printStackTrace();
	            }
	        }
	        // One elapsed value is taken for both pages so that their headers agree.
	        long elps = getElapsed(System.nanoTime());
	        createHtmlReport(false, elps);
	        createHtmlReport(true, elps);
    }

    private void warn(PrintStream out, String msg) {
        out.println("      <div><img src=\"resources/warn.gif\" style=\"position:relative;width:16;height:16;top:3\">" + //
                "</img>" + msg + "</div>");
    }

	@SuppressWarnings("nls")
    private void createHtmlReport(boolean pgmTable, long elps) throws IOException {
        // Only programs that actually ran in this interval (count > 0) can turn on the Debug
        // column and the debug warning.
        boolean hasDebugPgm = false;
        for (Program pgm : programMap.values()) {
            if (pgm.count > 0 && pgm.debug) {
                hasDebugPgm = true;
                break;
            }
        }
        String reportTitle = "velteRa Profile Report";
        // The paragraph table goes to index.html and the program table to indexpgm.html; each page
        // links to the other.
        String fileName = pgmTable ? "indexpgm.html":"index.html";
        PrintStream out = new PrintStream(new File(htmlDir.getAbsolutePath() + "/" + fileName));
        out.println("<html>");
        out.println("  <head>");
        out.println("    <meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\" />");
        out.println("    <link rel=\"stylesheet\" href=\"resources/report.css\" type=\"text/css\" />");
        out.println("    <link rel=\"shortcut icon\" href=\"resources/report.gif\" type=\"image/gif\" />");
        out.println("    <title>" + reportTitle + "</title>");
        out.println("    <script type=\"text/javascript\" src=\"resources/sort.js\"></script>" );
        out.println("    <script type=\"text/javascript\" src=\"resources/app.js\"></script>" );
        out.println("   </head>");
        out.println("   <body onload=\"init()\">");
        out.println("      <h1>" + reportTitle + "</h1>");

        calendar.setTimeInMillis(System.currentTimeMillis());
        out.println("      <p><b>Executed:</b> " + dateFormat.format(calendar.getTime()) + "</p>");
        out.print("      <p><b>Elapsed:</b> " + secFormat.format(elps / 1000000000.d) + "s;");
        long eval = 0;
        List<Paragraph> paragraphList = getParagraphList();
        if (pgmTable) {
            // Builds one synthetic row per program. The row's time is the sum of its paragraphs'
            // accum, while its count and debug flag come from the Program entry. Every paragraph's
            // program name is expected to have a registered Program.
            Map<String,Paragraph> map = new HashMap<String, Paragraph>();
            for (Paragraph p : paragraphList) {
                Paragraph agg = map.get(p.progName);
                if (agg == null) {
                    agg = new Paragraph(p.progName, p.progName);
                    Program pgm = programMap.get(p.progName);
                    agg.count = pgm.count;
                    agg.debug = pgm.debug ? 1:0;
                    map.put(p.progName, agg);
                }
                agg.accum += p.accum;
            }
            paragraphList = new ArrayList<Paragraph>(map.values());
        } else {
            // Copies each program's debug flag onto its paragraphs so the comparator and the Debug
            // cell can read it from the row.
            for (Paragraph p : paragraphList) {
                p.debug = programMap.get(p.progName).debug ? 1:0;
            }
        }

        // The evaluated total is the denominator for every Self % value on the page.
        for (Paragraph p : paragraphList) {
            eval += p.accum;
        }
        out.print(" <b>Evaluated:</b> " + secFormat.format(eval / 1000000000.d) + "s;");
        out.print(" <b>Overhead1:</b> " + overhead1 + ";");
        out.println(" <b>Overhead2:</b> " + overhead2 + "</p>");
        if (logEnabled) {
            warn(out, "Warning: running with veltera.tracelevel > 0, this affects performances");
        }
        if (hasDebugPgm) {
            warn(
                out,
                "Warning: some programs are compiled in debug mode, this affects performances");
        }

        out.println("      <p style=\"display:flex;" +
                "flex-direction: row;" +
                "align-items: center;\">");
        out.println("         <span>Search: </span>");
        out.println("         <input type=\"text\" id=\"filter\" oninput=\"filter()\""
                + " placeholder=\"filter...\" "
                + "style=\"margin-left:6px;padding-right:20px\">");
        out.println("         <img src=\"resources/clear.svg\" onclick=\"clearFilter()\"" +
                " style=\"position:relative;left:-20px;width:20px;height:20px;padding-right:22px;cursor:pointer;top:-1px;\">" +
                    "</img>");
        out.println("      </p>");
        if (pgmTable) {
            out.println("      <p><a href=\"index.html\">View Paragraph table</a></p>");
        } else {
            out.println("      <p><a href=\"indexpgm.html\">View Program table</a></p>");
        }

        out.println("      <table class=\"coverage\" cellspacing=\"0\" id=\"coveragetable\">");

        // Header
        out.println("        <thead>");
        out.println("          <tr>");
        out.println("            <td class=\"sortable\" id=\"a\" onclick=\"toggleSort(this)\">Program</td>");
        if (hasDebugPgm) {
            out.println("            <td class=\"sortable\" id=\"b\" onclick=\"toggleSort(this)\">Debug</td>");
        }
        if (!pgmTable) {
            out.println("            <td class=\"sortable\" id=\"c\" onclick=\"toggleSort(this)\">Paragraph</td>");
        }
        out.println("            <td class=\"down sortable\" id=\"d\" onclick=\"toggleSort(this)\">Self %</td>");
        out.println("            <td class=\"sortable\" id=\"e\" onclick=\"toggleSort(this)\">Seconds</td>");
        out.println("            <td class=\"sortable\" id=\"f\" onclick=\"toggleSort(this)\">Count</td>");
        out.println("          </tr>");

        out.println("        </thead>");

        out.println("        <tbody>");
        // Index of the Paragraph column, which follows Program and the optional Debug column.
        int parCol = hasDebugPgm ? 2 : 1;
        int numCols = pgmTable ?
            (hasDebugPgm ? 5:4):
            (hasDebugPgm ? 6:5);
        // The last three columns are always Self %, Seconds and Count. For example, with 5 columns
        // Self % is column 2, Seconds is 3 and Count is 4.
        int selfCol = numCols - 3;
        List<Paragraph> paragraphs = new ArrayList<Paragraph>(paragraphList);
        // Rows are written in Self % order, which is why a row's position equals its rank in that
        // column.
        Collections.sort(paragraphs, new ParagraphComparator(selfCol, pgmTable, hasDebugPgm));
        List<Paragraph> tmp = new ArrayList<Paragraph>(paragraphs);
        // sortPos[row][col] holds the row's rank when the table is sorted by column col. The ranks
        // are written into each cell's id after a column letter, such as "e3".
        int sortPos [][] = new int[tmp.size()][numCols];
        for (int i = 0; i < sortPos.length; i++) {
            sortPos[i][selfCol] = i;
        }
        // Re-sorts a copy for every other column and finds each row by identity to record its rank
        // there. This takes time proportional to the column count times the square of the row
        // count.
        for (int colIdx = 0; colIdx < numCols; colIdx++) {
            if (colIdx == selfCol) {
                continue;
            }
            Collections.sort(tmp, new ParagraphComparator(colIdx, pgmTable, hasDebugPgm));
            for (int pIdx = 0; pIdx < paragraphs.size(); pIdx++) {
                for (int tIdx = 0; tIdx < tmp.size(); tIdx++) {
                    if (paragraphs.get(pIdx) == tmp.get(tIdx)) {
                        sortPos[pIdx][colIdx] = tIdx;
                        break;
                    }
                }
            }
        }
        // parIdx follows the row's position in the paragraphs list, which is the row index into
        // sortPos.
        int parIdx = 0;
        for (Paragraph p : paragraphs) {
            out.println("          <tr>");
            out.print("            <td id=\"a" + sortPos[parIdx][0] + "\">");
            if (pgmTable) {
                out.print("<a href=\"index.html?filter=" + p.progName + "\">");
            }
            String cls;
            // Names containing "::" get the method style and all others the program style.
            if (p.progName.indexOf("::") >= 0) {
                cls = "el_method";
            } else {
                cls = "el_program";
            }

            out.print("<span class=\"" + cls + "\">" + p.progName + "</span>");
            if (pgmTable) {
                out.print("</a>");
            }
            out.println("</td>");
            if (hasDebugPgm) {
                out.println("            <td id=\"b" + sortPos[parIdx][1] + "\" class=\"ctr2\">" + (p.debug != 0 ? "Yes":"No") + "</td>");
            }
            if (!pgmTable) {
                out.println("            <td id=\"c" + sortPos[parIdx][parCol] + "\">" + p.methName + "</td>");
            }
            // The row's share of the evaluated total, formatted as a percentage with two fraction
            // digits.
            out.println("            <td id=\"d" + sortPos[parIdx][selfCol] + "\" class=\"ctr2\">" +
                    percFormat.format(p.accum / (double) eval) + "</td>");
            out.println("            <td id=\"e" + sortPos[parIdx][selfCol+1] + "\" class=\"ctr2\">" +
                    secFormat.format(p.accum / 1000000000.d) + "</td>");
            out.println("            <td id=\"f" + sortPos[parIdx][selfCol+2] + "\" class=\"ctr2\">" + p.count + "</td>");
            out.println("          </tr>");
            parIdx++;
        }
        out.println("        </tbody>");

        out.println("        <tfoot>");
        out.println("           <tr style=\"background-color:#e7e7e7\">");
        final String cspn;
        // Totals spans every column before Self %: Program plus Debug if present, plus Paragraph
        // in the paragraph table. A program table without Debug needs no colspan.
        if (pgmTable) {
            cspn = hasDebugPgm ? " colspan=\"2\"" : "";
        } else {
            cspn = hasDebugPgm ? " colspan=\"3\"" : " colspan=\"2\"";
        }
        out.println("             <td" + cspn + "><span class=\"el_total\">Totals:</span></td>");
        out.println("             <td class=\"ctr2\" id=\"totalPerc\"></td>");
        out.println("             <td class=\"ctr2\" id=\"totalSecs\"></td>");
        out.println("             <td />");

        out.println("           </tr>");
        out.println("        </tfoot>");

        out.println("      </table>");
        if (pgmTable) {
            out.println("      <p><a href=\"index.html\">View Paragraph table</a></p>");
        } else {
            out.println("      <p><a href=\"indexpgm.html\">View Program table</a></p>");
        }
        out.println("   </body>");
        out.println("</html>");
        out.close();
	}

    private void createXmlReport() throws ParserConfigurationException, TransformerException, IOException {
        DocumentBuilderFactory documentBuilderFactory = 
                RtsUtil.newDocumentBuilderFactory();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();

        Element sessionElem = document.createElement("session");
        document.appendChild(sessionElem);
        sessionElem.setAttribute("executed", Long.toString(System.currentTimeMillis()));
        sessionElem.setAttribute("elapsed", Long.toString(getElapsed(System.nanoTime())));
        sessionElem.setAttribute("overhead1", Long.toString(overhead1));
        sessionElem.setAttribute("overhead2", Long.toString(overhead2));
        sessionElem.setAttribute("logEnabled", Boolean.toString(logEnabled));
        List<Paragraph> paragraphList = getParagraphList();
        long eval = 0;
        for (Paragraph p : paragraphList) {
            eval += p.accum;
        }
        // Clamped to at least 1, so a consumer dividing by evaluated cannot divide by zero.
        eval = Math.max(1, eval);
        sessionElem.setAttribute("evaluated", Long.toString(eval));
        // Only programs that ran during this interval are listed; paragraphs are filtered the same
        // way by getParagraphList.
        for (Program pgm : programMap.values()) {
            if (pgm.count > 0) {
                Element pgmElem = document.createElement("program");
                pgmElem.setAttribute("name", pgm.name);
                pgmElem.setAttribute("count", Integer.toString(pgm.count));
                pgmElem.setAttribute("debug", Boolean.toString(pgm.debug));
                sessionElem.appendChild(pgmElem);
            }
        }
        for (Paragraph p : paragraphList) {
            Element parElem = document.createElement("paragraph");
            parElem.setAttribute("name", p.methName);
            parElem.setAttribute("programName", p.progName);
            parElem.setAttribute("accum", Long.toString(p.accum));
            parElem.setAttribute("count", Integer.toString(p.count));
            sessionElem.appendChild(parElem);
        }
        
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try {
            // Not every TransformerFactory supports this attribute, so a rejection is ignored and
            // output is only indented without a set width.
            transformerFactory.setAttribute("indent-number", Integer.valueOf(3));
        } catch (Exception e) {
        }
        javax.xml.transform.Transformer transformer = transformerFactory.newTransformer();  
        Properties outProps = transformer.getOutputProperties();  
        outProps.setProperty(OutputKeys.INDENT,"yes");
        transformer.setOutputProperties(outProps);
        DOMSource source = new DOMSource(document);  
        FileOutputStream out = new FileOutputStream(xmlFile);
        try {
            StreamResult result = new StreamResult(new OutputStreamWriter(out)); 
            transformer.transform(source, result);
        } finally {
            out.close();
        }
    }
    
	/**
	 * Writes a fixed-width table of paragraphs with self percentage, running cumulative
	 * percentage, seconds and count. All figures are built with integer arithmetic rather than the
	 * shared NumberFormat instances.
	 */
	private void createTextReport() throws IOException {
        @SuppressWarnings("nls")
        PrintStream osstream = new PrintStream(txtFile);
        String out;
        long percInt; // integer part of percentual
        long percDec; // decimal part of percentual
        long totTime = 0;
        long accum = 0;
    	List<Paragraph> paragraphList = getParagraphList();
        for (Paragraph p : paragraphList) {
            // Negative totals are clamped to zero in the stored paragraph so they cannot reduce
            // totTime or the cumulative column.
            if (p.accum < 0) {
                p.accum = 0; // just in case
            }
            totTime += p.accum;
        }
        // avoid the division by zero
        if (totTime == 0l) {
            // With nothing measured, the percentages become 0 instead of dividing by zero.
            totTime = 1l;
        }

        // Uses Paragraph's natural ordering; the cumulative column adds up rows in this order.
        Collections.sort(paragraphList);

        out="velteRa profile rev $Revision: 37606 $ created "+new Date(); //$NON-NLS-1$
        osstream.println(out);

        long elapsed = getElapsed(System.nanoTime());
        // Whole seconds and hundredths. For example, 2050000000 ns gives 2 and 205 % 100 = 5,
        // printed as "2.05" because single-digit hundredths get a leading zero.
        percInt=elapsed/1000000000;
        percDec=(elapsed/10000000)%100;
        if (percDec < 10) {
            osstream.println("elapsed   time = "+percInt+".0"+percDec); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            osstream.println("elapsed   time = "+percInt+"."+percDec); //$NON-NLS-1$ //$NON-NLS-2$
        }
        percInt=(totTime)/1000000000;
        percDec=(totTime/10000000)%100;
        if (percDec < 10) {
            osstream.println("evaluated time = "+percInt+ ".0" +percDec); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            osstream.println("evaluated time = "+percInt+ "." +percDec); //$NON-NLS-1$ //$NON-NLS-2$
        }
        osstream.println("overhead1="+overhead1 + "; overhead2=" + overhead2);
        osstream.println("-------+-------+---------+-----------+-----------------"); //$NON-NLS-1$
        osstream.println("self % |accum %| seconds |   count   |program:paragraph"); //$NON-NLS-1$
        osstream.println("-------+-------+---------+-----------+-----------------"); //$NON-NLS-1$
        for (Paragraph p : paragraphList) {
            // Two-decimal percentage by integer division. For example, accum 1234 and total 10000
            // give 123400/10000 = 12 and (12340000/10000) % 100 = 34, so "12.34".
            percInt = (p.accum*100)/totTime;
            out = fmt(percInt+"",3,false); //$NON-NLS-1$
            out += "."; //$NON-NLS-1$
            percDec = ((p.accum*10000)/totTime) % 100;
            if (percDec < 10) {
                out += fmt("0"+percDec,2,false); //$NON-NLS-1$
            } else {
                out += fmt(percDec+"",2,false); //$NON-NLS-1$
            }
            out += "%|"; //$NON-NLS-1$
            // Running sum in sorted order, so the last row's cumulative column reaches about 100%.
            accum+=p.accum;
            percInt = accum*100/totTime;
            out += fmt(percInt+"",3,false); //$NON-NLS-1$
            out += "."; //$NON-NLS-1$
            percDec = (accum*10000/totTime) % 100;
            if (percDec < 10) {
                out += fmt("0"+percDec,2,false); //$NON-NLS-1$
            } else {
                out += fmt(percDec+"",2,false); //$NON-NLS-1$
            }
            out += "%|"; //$NON-NLS-1$
            // Seconds and hundredths as in the header, with the integer part right-aligned in 6
            // characters.
            percInt = (p.accum)/1000000000;
            percDec = (p.accum/10000000) % 100;
            out += fmt(percInt+"",6,false); //$NON-NLS-1$
            if (percDec < 10) {
                out += fmt(".0"+percDec,2,false); //$NON-NLS-1$
            } else {
                out += fmt("."+percDec,2,false); //$NON-NLS-1$
            }
            out += "|"; //$NON-NLS-1$
            out += fmt(p.count+"",11,false); //$NON-NLS-1$
            out += "|"; //$NON-NLS-1$
            out += p.progName+":"+p.methName; //$NON-NLS-1$
            osstream.println(out);
        }
        osstream.close();
    }

	/**
	 * Number of iterations of the nested enter/exit pattern used for calibration.
	 */
	private static final int PROBE_COUNT = 100000;
	private static final String blanks="                                     ";

	static {
        // Seconds are shown with exactly three decimals and percentages with two, both rounding
        // half down.
        dateFormat = DateFormat.getDateTimeInstance(
            DateFormat.LONG, DateFormat.MEDIUM);
        secFormat = NumberFormat.getNumberInstance();
        secFormat.setMaximumFractionDigits(3);
        secFormat.setMinimumFractionDigits(3);
        secFormat.setRoundingMode(RoundingMode.HALF_DOWN);
        percFormat.setMinimumFractionDigits(2);
        percFormat.setRoundingMode(RoundingMode.HALF_DOWN);
		// calibrate the overheads with a dry run of nested paragraphs
		Profiler p = new Profiler(null, null, null, true, false);
		// Calibration uses a separate, enabled profiler with no outputs. While it runs, overhead1
		// and overhead2 are still at their default of zero, so the dry run measures raw costs.
		Paragraph root = p.getParagraph("00", "00");
		Paragraph paraA= p.getParagraph("AA", "AA");
		Paragraph paraB= p.getParagraph("BB", "BB");
		Paragraph paraC= p.getParagraph("CC", "CC");
		// Each iteration enters C twice with nothing inside it, so C's time is pure enter and exit
		// cost. B brackets both C calls and so goes through more exit-and-resume steps than A,
		// which only brackets B.
		p.enterPar(root);
		for (int j = 0; j < PROBE_COUNT; j++) {
			p.enterPar(paraA);
			p.enterPar(paraB);
			p.enterPar(paraC);
			p.exitPar();
			p.enterPar(paraC);
			p.exitPar();
			p.exitPar();
			p.exitPar();
		}
		p.exitPar();
		// Average cost charged per empty enter/exit pair: C's total over 2 * PROBE_COUNT entries.
		overhead1 = paraC.accum / (PROBE_COUNT * 2l);
		// The per-iteration excess of B's time over A's, which is added to a caller's restarted
		// clock on every exitPar.
		overhead2 = (paraB.accum - paraA.accum) / (PROBE_COUNT);
	}

	/**
	 * Returns the single shared Paragraph for this class and method pair, creating it on first
	 * request, so repeated lookups accumulate into the same counters.
	 */
	public final synchronized Paragraph getParagraph(String className, String methodName) {
	    String key = className + ":" + methodName;
	    Paragraph par = paragraphMap.get(key);
        if (par == null) {
            par = new Paragraph(className, methodName);
            paragraphMap.put(key, par);
        }
	    return par;
	}
	
	/**
	 * Only paragraphs entered during the current interval are included. The order follows the
	 * HashMap and is unspecified until a report sorts it.
	 */
	private List<Paragraph> getParagraphList() {
	    List<Paragraph> paragraphList = new ArrayList<Paragraph>();
	    for (Paragraph p : paragraphMap.values()) {
	        if (p.count > 0) {
	            paragraphList.add(p);
	        }
	    }
	    return paragraphList;
	}

    /**
     * Closes every open paragraph through exitPar, charging each one up to now when enabled.
     */
    public void exitAllParagraphs() {
        while(!paragraphStack.isEmpty()) {
            exitPar();
        }
    }

    /**
     * Final report: the stack is left empty and counters are not reset, unlike flushAll. Report
     * I/O failures are ignored.
     */
    public synchronized void shutdownAndPrintReports() {
        exitAllParagraphs();
        try {
            doReport();
        } catch (IOException ignored) {
        }
    }

    /**
     * Set by getSharedInstance from the include and exclude arguments; the profiler itself only
     * stores it.
     */
    public Transformer getTransformer() {
        return transformer;
    }

    public void setTransformer(Transformer transformer) {
        this.transformer = transformer;
    }
}
