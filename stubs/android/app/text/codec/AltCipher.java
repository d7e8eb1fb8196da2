/* Stand-in for the device-profiling SDK's hidden-string decoder (not served by any registry here): it decodes nothing and returns what it is given. */
package app.text.codec;

public final class AltCipher {
    public static String decode(String text, char key, char length) {
        return text;
    }

    public static String decode(String text, char key, char second, char length) {
        return text;
    }

    public static String decodeShort(String text, char key, char length) {
        return text;
    }

    public static String decodeWithKey(String text, char key, char length) {
        return text;
    }

    public static String decodeKeyed(String text, char key, char second, char length) {
        return text;
    }

    public static String decodeWithKeys(String text, char key, char second, char length) {
        return text;
    }
}
