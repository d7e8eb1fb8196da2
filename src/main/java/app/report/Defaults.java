/*
 * Holds a shared integer default whose value is zero.
 */
package app.report;

public class Defaults {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        Log2.tag(Defaults.class);
    }
}
