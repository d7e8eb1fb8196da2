/*
 * Contract for collectors that claim matching signals and build a string map from account,
 * context, time, input, settings and a connections string.
 */
package app.report;

import java.util.Map;

public interface SignalCollector {
    boolean matches(Signal signal);

    Map<String, String> collect(Account account, ReportContext reportContext, long time, Map<String, String> input, ScanSettings settings, String connections, boolean firstOption, boolean secondOption) throws InterruptedException;

    boolean checkValue(long time, String param, String valueString);
}
