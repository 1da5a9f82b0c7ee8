package demo;

import com.veltera.rts.VelteraCall;

/**
 * A program shaped as the COBOL compiler makes them: a call method and upper-case paragraph
 * methods, PARA$$SECT for a paragraph of a section. Run it under the profiler agent.
 */
public class Payroll implements VelteraCall {
    private final Taxes taxes = new Taxes();
    private long total;

    /**
     * One call runs the program from its first paragraph, MAIN of section MAIN.
     */
    public void call() {
        MAIN$$MAIN();
    }

    public void MAIN$$MAIN() {
        READ_EMPLOYEES();
        // 200 employees per call. Three runs give 600 COMPUTE_PAY and 600 COMPUTE_TAX calls, as
        // the profile test expects.
        for (int employee = 0; employee < 200; employee++) {
            COMPUTE_PAY$$MAIN(employee);
        }
    }

    /**
     * Resets the total on every call, so the printed total is that of the last run only.
     */
    public void READ_EMPLOYEES() {
        total = 0;
    }

    public void COMPUTE_PAY$$MAIN(int employee) {
        long pay = 0;
        for (int hour = 0; hour < 2000; hour++) {
            pay += (employee * 31 + hour) % 97;
        }
        total += pay - taxes.call(pay);
    }

    public static void main(String[] args) {
        Payroll payroll = new Payroll();
        for (int run = 0; run < 3; run++) {
            payroll.call();
        }
        System.out.println("total pay: " + payroll.total);
        // Exit code 0 is what the profile test waits for.
        System.exit(0); // STOP RUN
    }
}
