/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a.r;

/** Clock. */
public class c_2 {
    public static long b() {
        return System.currentTimeMillis();
    }
}
