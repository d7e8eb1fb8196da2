/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

/** Creates SDK parts by class. */
public class p0 {
    public static Object b(Class<?> type) {
        try {
            return type.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
