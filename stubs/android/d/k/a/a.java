/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

import android.content.Context;

/** Init options. */
public class a {
    /** Default profile timeout, ms. */
    public static int c = 20000;
    public String n;
    public String m;
    public Context o;
    public g_2 p;
    public int q;
    public boolean l;
    public int h;
    public int g;

    /** The context holder, or null without a context. */
    public u0 a() {
        return o == null ? null : new u0(o.getApplicationContext() != null ? o.getApplicationContext() : o);
    }
}
