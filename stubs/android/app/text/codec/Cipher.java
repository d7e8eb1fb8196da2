/* Stand-in for the device-profiling SDK's hidden-string decoder (not served by any registry here): the holder its callers reach by reflection; it decodes nothing and returns what it is given. */
package app.text.codec;

public final class Cipher {
    public static String decode(String text, char key, char length) {
        return text;
    }

    public static String decode(String text, char key, char second, char length) {
        return text;
    }
}
