/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a.f;

/** Connection settings. */
public class a extends d.k.a.g_2 {
    public static int a_4;
    public static int b;
}
