/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

/** HTTP client settings. */
public class g_2 {
    public int e;
    public int f;

    /** Drops pending requests before a new profile. */
    public void c() {
    }
}
