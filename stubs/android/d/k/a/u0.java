/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

import android.content.Context;

/** Holds the application context. */
public class u0 {
    public final Context a;

    public u0(Context a) {
        this.a = a;
    }
}
