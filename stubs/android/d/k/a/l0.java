/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

/** Profile counter. */
public class l0 {
    public static final l0 a = new l0();
    public int b;
    public long c;
}
