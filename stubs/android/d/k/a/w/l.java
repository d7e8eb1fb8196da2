/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a.w;

/** Holder of the hidden-string decoder (none here). */
public class l {
}
