/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a.r;

/** Which power checks may run. */
public class d_2 {
    public static boolean a_4 = true;
    public static boolean b = false;
}
