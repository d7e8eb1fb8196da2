/*
 * Mutable holder of total and free bytes, a name and a count.
 */
package app.report;

public class DiskUsageInfo {
  public long totalBytes = 0;
  public long freeBytes = 0;
  public String name = "";
  public int count = 0;
}
