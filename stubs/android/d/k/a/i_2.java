/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

import java.util.List;

/** Profile options. */
public class i_2 {
    public List<String> b;
    public String a;
}
