/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

/** Request cipher state. */
public class b1 {
    public Object i;

    public void g() {
    }
}
