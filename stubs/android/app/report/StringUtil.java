/* Stand-in for the device-profiling SDK (not served by any registry here): its empty-text checks. */
package app.report;

public final class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
