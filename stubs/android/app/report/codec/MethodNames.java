/* Stand-in for the device-profiling SDK (not served by any registry here): its method-name decoder; it decodes nothing and returns what it is given. */
package app.report.codec;

public final class MethodNames {
    public static String decodeSingle(String text, char key, char length) {
        return text;
    }

    public static String decodeDouble(String text, char key, char second, char length) {
        return text;
    }
}
