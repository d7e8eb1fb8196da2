/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

import java.util.regex.Pattern;

/** Fingerprint server settings. */
public class c0 {
    public static final String a_4 = "c0";
    /** Org ids are letters, digits and dashes. */
    public static final Pattern b = Pattern.compile("^[A-Za-z0-9_-]+$");
    public final String g;
    public final String orgId;

    public c0(String g, String orgId, Object unused) {
        this.g = g;
        this.orgId = orgId;
    }
}
