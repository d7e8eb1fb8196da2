/* Stand-in for the device-profiling SDK (not served by any registry here): the result code of a pinned request. */
package app.report.net;

public class HttpResponse {
    public int resultCode;

    public HttpResponse(int resultCode) {
        this.resultCode = resultCode;
    }
}
