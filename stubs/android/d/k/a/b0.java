/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

/** Runs one profile: once init is done, reports the session id and ends the profile. */
public class b0 implements Runnable {
    private final e_2 sdk;
    private final String sessionId;
    private final app.report.Listener listener;

    public b0(e_2 sdk, String sessionId, i_2 options, app.report.Listener listener, Object settings) {
        this.sdk = sdk;
        this.sessionId = sessionId;
        this.listener = listener;
    }

    @Override
    public void run() {
        sdk.q_2 = System.currentTimeMillis();
        sdk.h.f();
        listener.dispatch(new app.report.Notifier.Notification(sessionId));
    }
}
