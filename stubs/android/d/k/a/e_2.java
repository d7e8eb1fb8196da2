/* Stand-in for the device-profiling SDK core (proprietary, not served): lets ProfilingStarter run; the profile yields its session id without contacting a server. */
package d.k.a;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** The SDK instance and its state. */
public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    /** Init and profile state. */
    public static class State {
        public final ReentrantReadWriteLock b = new ReentrantReadWriteLock();
        /** Init started. */
        public boolean c;
        /** Profile in progress. */
        public boolean d_4;
        public CountDownLatch e;
        private boolean initialized;

        /** Ends init, successful or not. */
        public void b(boolean success) {
            b.writeLock().lock();
            try {
                initialized = success;
                if (!success) c = false;
            } finally {
                b.writeLock().unlock();
            }
            if (e != null) e.countDown();
        }

        /** Whether init succeeded, once the init under way has ended. */
        public boolean c() {
            try {
                if (e != null) e.await(20, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            b.readLock().lock();
            try {
                return initialized;
            } finally {
                b.readLock().unlock();
            }
        }

        /** Ends the profile in progress. */
        public void f() {
            b.writeLock().lock();
            try {
                d_4 = false;
            } finally {
                b.writeLock().unlock();
            }
        }
    }

    public final State h = new State();
    public int x, y, w, v, k_2, r_2;
    public c0 z;
    public g_2 j;
    public boolean p_2;
    public Object e;
    public u0 i;
    public String l;
    public final AtomicLong u = new AtomicLong();
    public long q_2;
    public Thread m_2;

    public static e_2 i() {
        return INSTANCE;
    }

    /** Takes the init options. */
    public void h(a options) {
        if (options.o == null) throw new IllegalArgumentException("Failed to init: Invalid Context");
    }

    /** Profile request settings for a session. */
    public Object d_2(String sessionId) {
        return sessionId;
    }

    /** Reports a result to the listener. */
    public Runnable h_2(final h_2 result, final app.report.Listener listener) {
        return new Runnable() {
            @Override
            public void run() {
                listener.dispatch(new app.report.Notifier.Notification(result.a));
            }
        };
    }
}
