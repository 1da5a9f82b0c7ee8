package com.veltera.rts;

/**
 * The runtime's settings, read from the Java system properties.
 */
public class RuntimeImpl {

    /**
     * @return the setting, or def when it is unset or neither true nor false
     */
    public boolean getProperty(String name, boolean def) {
        String value = System.getProperty(name);
        if (value == null) {
            return def;
        }
        // Surrounding blanks are dropped and case is ignored, so " FALSE " reads as false.
        value = value.trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return def;
    }

    /**
     * @return the setting, or def when it is unset or not a number
     */
    public int getProperty(String name, int def) {
        String value = System.getProperty(name);
        if (value == null) {
            return def;
        }
        try {
            // Blanks are trimmed here too; a value outside the int range also throws and gives
            // def.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
