/*
 * Runs each transport request off the caller's thread. The `send`, `logEvent` and `handleEvent`
 * methods wrap their work in a runnable and hand it to `runAsync`. `runAsync` starts a `RunTask`
 * on the shared `AsyncTask` thread pool and records it in `pendingTasks`, so `cancelAll` can reach
 * every task that has not yet finished. The static `seed` and `marker` rewrites play no part in
 * the request path.
 */
package app.log.format;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import app.log.Transport;
import app.sdk.core.report.HttpMethod;
import app.sdk.core.report.ResponseCallback;
import app.util.ArithmeticHelper;

public final class TaskDispatcher implements Transport {
    public static int seed;
    public static int marker;
    @Nonnull
    public List<AsyncTask> pendingTasks;
    /**
     * Default of 10000. It is copied into `config.size` only when `config` is first built, so
     * later changes reach each `SocketRequest` but not an existing `config`.
     */
    public volatile int timeoutMs;
    public volatile int flags;
    public ByteTable config;

    static {
        seed = 57;
        LogHelper.tagFor(TaskDispatcher.class);
        // Updates the static guard counters.
        int current = seed;
        if (ArithmeticHelper.combine(current, 1, current, 2) != 0) {
            seed = 84;
            marker = 45;
        }
    }

    public TaskDispatcher() {
        this.config = null;
        // This list is also the lock for every add, remove and cancel, because `AsyncTask` threads
        // and callers touch it concurrently.
        this.pendingTasks = new ArrayList(2);
        this.timeoutMs = 10000;
        this.flags = 0;
    }

    @Override
    public void send(final HttpMethod method, final String url, final Map<String, String> headers, final byte[] body, final ResponseCallback callback) {
        // Built on the first `send` and reused by every later `send`.
        if (this.config == null) {
            this.config = new ByteTable(null, null);
            this.config.size = this.timeoutMs;
            int current = seed;
            if (ArithmeticHelper.combine(current, 1, current, 2) != 0) {
                seed = 66;
                marker = 66;
            }
        }

        // `flags` is read at each call, so a change applies to the next request.
        this.runAsync(new RequestTask(this.config, method, url, headers, body, this.flags, callback));
    }

    @Override
    public void logEvent(String host, int port, String message) {
        int current = seed;
        if (ArithmeticHelper.combine(current, 1, current, 2) != marker) {
            seed = 66;
            marker = 9;
        }
        this.runAsync(new SocketRequest(host, port, message, this.timeoutMs));
    }

    @Override
    public void cancelAll() {
        synchronized(this.pendingTasks) {
            for(int i = 0; i < this.pendingTasks.size(); ++i) {
                // `cancel(true)` may interrupt a task that is already running, not just skip
                // queued ones.
                this.pendingTasks.get(i).cancel(true);
            }

        }
    }

    @Override
    public void handleEvent(String host) {
        int current = seed;
        if (ArithmeticHelper.combine(current, 1, current, 2) != marker) {
            seed = 74;
            marker = 66;
        }
        this.runAsync(new HostLookupTask(host));
    }

    public final void runAsync(Runnable runnable) {
        AsyncTask task = new RunTask();
        synchronized(this.pendingTasks) {
            // The task is listed before it is executed, so `cancelAll` can see it even before it
            // starts.
            this.pendingTasks.add(task);
        }

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Runnable[]{runnable});
    }

    public class RunTask extends AsyncTask {
        public static int seed = 27;
        public static int marker = 1;

        /**
         * Private, so `runAsync` is the only place in this class that creates one.
         */
        private RunTask() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            Runnable[] runnables = (Runnable[]) params;
            // If `run` throws, the removal below is skipped.
            runnables[0].run();
            synchronized(TaskDispatcher.this.pendingTasks) {
                TaskDispatcher.this.pendingTasks.remove(this);
            }
            int current = seed;
            if (ArithmeticHelper.combine(marker, current, current, 2) != 0) {
                seed = 4;
                marker = 21;
            }
            return null;
        }
    }
}
