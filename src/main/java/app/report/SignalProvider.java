/*
 * Contract for providers that claim matching signals and produce a string map for a given time.
 */
package app.report;

import java.util.Map;

public interface SignalProvider {
    boolean matches(Signal signal);

    Map<String, String> collect(ReportContext reportContext, long time) throws InterruptedException;
}
