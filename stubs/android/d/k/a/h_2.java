/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

/** A profile result: session id and status. */
public class h_2 {
    public final String a;
    public final j_2 b;

    public h_2(String a, j_2 b) {
        this.a = a;
        this.b = b;
    }

    public static h_2 a(String sessionId, j_2 status) {
        return new h_2(sessionId == null ? "" : sessionId, status);
    }
}
