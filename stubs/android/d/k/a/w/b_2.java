/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a.w;

/** Hidden strings stay as given: no decoder. */
public class b_2 {
    public static String a(String text, char a, char b) {
        return text;
    }
}
