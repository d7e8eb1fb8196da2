/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a.r;

import android.os.Build;

/** Platform levels. */
public class b_2 {
    public static class b_3 {
        public static final int c = Build.VERSION.SDK_INT;
    }

    public static class a {
        /** First level with PowerManager.isInteractive. */
        public static final int l = 20;
    }
}
