/* Stand-in for the device-profiling SDK (not served by any registry here): its logger, writing to the platform log. */
package app.report;

import android.util.Log;

public final class Log2 {
    public static String tag(Class<?> owner) {
        return Logger.makeTag(owner);
    }

    public static String tagFor(Class<?> owner) {
        return Logger.makeTag(owner);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void warn(String tag, String... parts) {
        Log.w(tag, String.join(" ", parts));
    }

    public static void error(String tag, String... parts) {
        Log.e(tag, String.join(" ", parts));
    }
}
