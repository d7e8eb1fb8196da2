/* Stand-in for the device-profiling SDK (not served by any registry here): the methods of its requests. */
package app.sdk.core.report;

public enum HttpMethod {
    GET, POST
}
