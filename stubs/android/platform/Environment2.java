/* Stand-in for the device-profiling SDK (not served by any registry here): the device facts it reads. */
package platform;

import android.os.Build;

public final class Environment2 {
    public static final class Device {
        public static final int sdkInt = Build.VERSION.SDK_INT;
    }
}
