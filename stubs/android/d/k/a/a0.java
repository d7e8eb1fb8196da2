/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

/** Finishes init. */
public class a0 implements Runnable {
    private final e_2 sdk;

    public a0(e_2 sdk, Object cipher, a options, u0 holder) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.h.b(true);
    }
}
