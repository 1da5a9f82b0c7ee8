package demo;

import com.zallador.jopaz.ddcard.DDCardReader;

/**
 * Prints the data set names of the DD given as argument, SYSLIB if none.
 */
public class DataSetNames {

    public static void main(String[] args) {
        DDCardReader reader = new DDCardReader();
        // With no argument the SYSLIB DD is read, otherwise the DD named by the first argument.
        long returnCode = args.length > 0 ? reader.getDataSetNames(args[0]) : reader.getSYSLIBDataSetNames();
        System.out.println("return code: " + returnCode);
        // The names are listed only after a return code of 0.
        if (returnCode == 0) {
            reader.printListDataSetNames();
        }
    }
}
