/* Stand-in for the device-profiling SDK (not served by any registry here): what a pinning client reports to. */
package app.log.format;

public class PinningContext {
}
