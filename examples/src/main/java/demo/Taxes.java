package demo;

import com.veltera.rts.VelteraCall;

/**
 * A called program, shaped as the COBOL compiler makes them.
 */
public class Taxes implements VelteraCall {

    public long call(long pay) {
        return COMPUTE_TAX(pay);
    }

    public long COMPUTE_TAX(long pay) {
        long tax = 0;
        for (int i = 0; i < 500; i++) {
            // Integer division truncates each term: pay 500 with i % 7 == 1 adds 0.
            tax += pay * (i % 7) / 1000;
        }
        return tax / 500;
    }
}
