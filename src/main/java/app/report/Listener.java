/*
 * Callback interface whose single method receives a Notifier notification.
 */
package app.report;

public interface Listener {
	void dispatch(Notifier.Notification notification);
}
