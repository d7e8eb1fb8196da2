/* Stand-in for the device-profiling SDK (not served by any registry here): reads a value its identifier cache kept in the app's preferences. */
package app.report;

public final class PrefsReader {
    public static String readString(Account account, String prefsName, String prefsKey) {
        return account.context.getSharedPreferences(prefsName, 0).getString(prefsKey, null);
    }
}
