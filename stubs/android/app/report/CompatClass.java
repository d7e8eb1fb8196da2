/* Stand-in for the device-profiling SDK (not served by any registry here): names of the platform classes it reaches by reflection. */
package app.report;

public final class CompatClass {
    public static final String STAT_FS = "android.os.StatFs";
}
