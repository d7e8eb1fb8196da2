/* Stand-in for the device-profiling SDK (not served by any registry here): told the result of a request and, on success, its body. */
package app.sdk.core.report;

import java.io.InputStream;

import app.report.net.HttpResponse;

public interface ResponseCallback {
    void onResponse(HttpResponse response, InputStream body);
}
