/* Stand-in for the device-profiling SDK (not served by any registry here): its log-tag maker. */
package app.report;

public final class Logger {
    public static String makeTag(Class<?> owner) {
        return "TMX:" + owner.getSimpleName();
    }
}
