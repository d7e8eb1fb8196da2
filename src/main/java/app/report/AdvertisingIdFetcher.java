/*
 * Fetches the advertising ID through a raw binder transaction once a service connection reports
 * in. The nested connection stores the binder and opens a one-count latch on its first non-null
 * connect. awaitAdvertisingId waits on that latch up to a timeout and then runs the transaction.
 * The connection must be bound as a service callback before awaitAdvertisingId can return anything
 * but null.
 */
package app.report;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.threatmetrix.TrustDefender.llluul;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AdvertisingIdFetcher implements llluul.k {
    public static final String TAG;
    @Nonnull
    public final CountDownLatch connectedLatch;
    @Nonnull
    public final AdIdConnection connection;

    static {
        TAG = Log2.tag(AdvertisingIdFetcher.class);
    }

    public AdvertisingIdFetcher() {
        super();
        this.connectedLatch = new CountDownLatch(1);
        this.connection = new AdIdConnection(this.connectedLatch);
    }

    /**
     * Waits at most timeout milliseconds for a connection. A timeout, an interrupt or a failed
     * transaction all yield null.
     */
    @Nullable
    public String awaitAdvertisingId(int timeout) {
        try {
            if(this.connectedLatch.await((long) timeout, TimeUnit.MILLISECONDS)) {
                return this.connection.fetchAdvertisingId();
            }
        }
        catch(InterruptedException e) {
            // Restores the interrupt status that await cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
        catch(Exception e) {
            Log2.log(AdvertisingIdFetcher.TAG, e.toString());
        }

        return null;
    }

    public static class AdIdConnection implements ServiceConnection {
        /**
         * Volatile so that a binder set in a connection callback is visible to the thread reading
         * it in fetchAdvertisingId.
         */
        @Nullable
        public volatile IBinder binder;
        public final CountDownLatch latch;

        @Nullable
        public String fetchAdvertisingId() {
            String data = null;
            // Reads the field once into a local, so a disconnect cannot null it between the check
            // and transact.
            IBinder binder = this.binder;
            if(binder == null) {
                return null;
            }

            Parcel sendData = Parcel.obtain();
            Parcel parcel = Parcel.obtain();
            try {
                sendData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, sendData, parcel, 0);

                // The reply's exception header must be read before its string payload, so this
                // rethrows any remote error into the catch below.
                parcel.readException();

                data = parcel.readString();
            }
            catch(Exception e) {
                String TAG = AdvertisingIdFetcher.TAG;
                e.toString();
            }
            finally {
                // Both parcels come from the pool and are recycled on every path, including
                // failures.
                parcel.recycle();
                sendData.recycle();
            }

            return data;
        }

        public AdIdConnection(CountDownLatch latch) {
            super();
            this.binder = null;
            this.latch = latch;
        }

        @Override  // android.content.ServiceConnection
        public void onServiceConnected(ComponentName name, @Nullable IBinder iBinder) {
            // A null binder leaves the latch closed, so waiters keep waiting until their timeout.
            if(iBinder != null) {
                this.binder = iBinder;
                // Counting down after a reconnect has no effect because the count is already zero.
                this.latch.countDown();
            }
        }

        @Override  // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, fetchAdvertisingId returns null even though the latch stays
            // open.
            this.binder = null;
        }
    }
}
