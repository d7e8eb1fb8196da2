/* Stand-in for the device-profiling SDK (not served by any registry here): the state of a polled outside app framework. */
package app.report;

public class ExternalAppFramework {
    public volatile boolean closed;
    public volatile boolean pending;
}
