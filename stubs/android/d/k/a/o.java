/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

import java.util.ArrayList;
import java.util.List;

/** Collected errors. */
public class o {
    public static final List<Throwable> a = new ArrayList<>();
    public static final Object b = new Object();

    public static void c(Throwable error) {
        synchronized (b) {
            a.add(error);
        }
    }
}
