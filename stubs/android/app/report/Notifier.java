/* Stand-in for the device-profiling SDK (not served by any registry here): the end-of-profiling event handed to a Listener. */
package app.report;

public final class Notifier {
    public static class Notification {
        public final String sessionID;

        public Notification(String sessionID) {
            this.sessionID = sessionID;
        }
    }
}
