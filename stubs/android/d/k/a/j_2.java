/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

/** Profile status. */
public enum j_2 {
    TMX_OK,
    TMX_NotYet,
    TMX_Blocked,
    TMX_In_Quiet_Period,
    TMX_Internal_Error
}
