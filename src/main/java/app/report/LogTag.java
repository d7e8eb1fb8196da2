/*
 * Holds a logging tag built once from this class at load time.
 */
package app.report;

public class LogTag {
  public static final String tag = Logger.makeTag(LogTag.class);
}
