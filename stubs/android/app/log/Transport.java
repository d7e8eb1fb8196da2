/* Stand-in for the device-profiling SDK (not served by any registry here): the transport its core sends requests, socket events and host look-ups through. */
package app.log;

import java.util.Map;

import app.sdk.core.report.HttpMethod;
import app.sdk.core.report.ResponseCallback;

public interface Transport {
    void send(HttpMethod method, String url, Map<String, String> headers, byte[] body, ResponseCallback callback);

    void logEvent(String host, int port, String message);

    void cancelAll();

    void handleEvent(String host);
}
