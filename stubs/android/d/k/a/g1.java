/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

import java.util.UUID;

/** Session id checks. */
public class g1 {
    /** Whether the id is given. */
    public static boolean i(String id) {
        return id != null && !id.isEmpty();
    }

    /** A random id of the length. */
    public static String j(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(UUID.randomUUID().toString().replace("-", ""));
        return sb.substring(0, length);
    }

    /** Whether the id is unusable. */
    public static boolean a(String id) {
        return id == null || id.isEmpty();
    }
}
