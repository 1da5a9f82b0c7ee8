package testcobol;

import com.veltera.debugger.VelteraDebugger;
import com.veltera.rts.VelteraCall;

/** A program compiled in debug mode, shaped as the COBOL compiler makes them. */
public class Ledger implements VelteraCall, VelteraDebugger {
    public int total;

    /**
     * Each call runs every method once, adding 3 to total.
     */
    public void call() {
        POST$$BOOKING();
        BOOKING$$BOOKING();
        helper();
    }

    public void POST$$BOOKING() {
        total++;
    }

    public void BOOKING$$BOOKING() {
        total++;
    }

    /**
     * Unlike the paragraph methods, this one is not public and has no $$ in its name.
     */
    void helper() {
        total++;
    }
}
