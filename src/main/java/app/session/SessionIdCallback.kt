/*
 * Passes the session ID of each dispatched notification to the supplied handler function.
 */
package app.session

import app.report.Listener
import app.report.Notifier

class SessionIdCallback(private val sessionIdHandler: (String) -> Unit): Listener {
    override fun dispatch(event: Notifier.Notification) {
        sessionIdHandler(event.sessionID)
    }
}
