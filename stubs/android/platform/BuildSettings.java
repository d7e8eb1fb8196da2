/* Stand-in for the device-profiling SDK (not served by any registry here): whether its build allows the optional key checks (it does not here). */
package platform;

public final class BuildSettings {
    public static final boolean enabled = false;
}
