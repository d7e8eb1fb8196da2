/*
 * Holds a shared array of two resource ids in a fixed order.
 */
package app.theme.attrs;

/**
 * Resource ids.
 */
public final class ThemeAttrs {

    public static final int[] attrs = {
            2130903483, 2130903767
    };
}
