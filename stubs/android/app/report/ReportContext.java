/* Stand-in for the device-profiling SDK (not served by any registry here): a type its signal collectors are handed. */
package app.report;

public class ReportContext {
}
