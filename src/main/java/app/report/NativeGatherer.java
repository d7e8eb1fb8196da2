/*
 * Wraps a native helper behind a process-wide singleton and gates every later native call on
 * whether the library loaded. loadLibrary uses double-checked locking on loadLock. A successful
 * load therefore runs once, and a failed load is retried on the next call. The other methods
 * return null, 0 or -1 until loaded is true. They catch any Throwable from the helper, log it and
 * return those same defaults. checkUrls and storeLongConfig also turn a pending thread interrupt
 * into an InterruptedException.
 */
package app.report;

import android.content.pm.ApplicationInfo;

import com.threatmetrix.TrustDefender.NativeGathererHelper;

import app.util.ArithmeticHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NativeGatherer {
    public static final String TAG;
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    public static volatile NativeGatherer instance;
    public static final Lock instanceLock;
    public boolean foundLibrary;
    public final NativeGathererHelper helper;
    /**
     * Written only under loadLock in loadLibrary; every other method reads it without locking.
     */
    public boolean loaded;
    public final Lock loadLock;

    static {
        TAG = Log2.tag(NativeGatherer.class);
        NativeGatherer.instance = null;
        instanceLock = new ReentrantLock();
    }

    public NativeGatherer() {
        super();
        this.loaded = false;
        this.loadLock = new ReentrantLock();
        this.foundLibrary = false;
        this.helper = new NativeGathererHelper();
    }

    public boolean loadLibrary(@Nonnull Account account, @Nonnull String mode, boolean binComp, boolean crypto) {
        boolean loaded = false;
        String internalDir = account.context.getFilesDir().getAbsolutePath();
        // Application info is fetched only when native gathering config is both enabled and ready.
        // Otherwise nativeLibDir is left empty.
        ApplicationInfo appInfo = Config.nativeGather.enabled && Config.nativeGather.ready ? account.context.getApplicationInfo() : null;
        String nativeLibDir = appInfo != null ? appInfo.nativeLibraryDir : "";
        if(this.loaded) {
            loaded = true;
        }
        else {
            try {
                this.loadLock.lock();
                // Rechecked under the lock because another thread may have finished loading while
                // this one waited.
                if(this.loaded) {
                    loaded = true;
                }
                else {
                    try {
                        this.loaded = this.helper.b042F042F042FЯЯЯ(internalDir, mode, binComp, crypto);
                    }
                    catch(Throwable e) {
                        // Any Throwable from the native load counts as not loaded rather than
                        // propagating.
                        this.loaded = false;
                    }
                    loaded = this.loaded;
                }
            }
            finally {
                this.loadLock.unlock();
            }
        }

        // On failure, sets foundLibrary if nativeLibDir holds a file whose name contains mode. For
        // example, mode "abc" matches "libabc.so". The return value still reflects only loaded.
        if(!loaded) {
            // Looks for a packaged file whose name contains the requested library name
            class LibraryFilter implements FilenameFilter {
                @Override  // java.io.FilenameFilter
                public boolean accept(File dir, @Nonnull String name) {
                    return name.contains(mode);
                }
            }
            LibraryFilter filenameFilter = new LibraryFilter();
            // list returns null when the path is not a readable directory; the next check treats
            // that like an empty listing.
            String[] list = new File(nativeLibDir).list(filenameFilter);
            if(list != null && list.length != 0) {
                this.foundLibrary = true;
            }
        }

        return this.loaded;
    }

    public static NativeGatherer getInstance() {
        // The common path skips the lock once instance is set; the second check inside stops two
        // threads from both creating one.
        if(NativeGatherer.instance == null) {
            try {
                NativeGatherer.instanceLock.lock();
                if(NativeGatherer.instance == null) {
                    NativeGatherer.instance = new NativeGatherer();
                }
            }
            finally {
                NativeGatherer.instanceLock.unlock();
            }
        }

        return NativeGatherer.instance;
    }

    @Nullable
    public String fetchConnections(@Nonnull Account account)  {
        // Holds the helper's result, cast to String on return. It stays null when the library is
        // not loaded or the call fails.
        Object result = null;
        try {
            if(this.loaded) {
                result = this.helper.getConnections(account.context);
            }
        }
        catch(Throwable t) {
            Log2.logError(NativeGatherer.TAG, "Native code:", t);
        }

        return ((String) result);
    }

    public long fetchTamperCode(String str) {
        try {
            // Stays 0 when the library is not loaded; the catch below also returns 0.
            long ret = 0L;
            if(this.loaded) {
                return this.helper.getTamperCode(str);
            }

            return ret;
        }
        catch(Throwable t) {
            Log2.logError(NativeGatherer.TAG, "Native code:", t);
            long ret = 0;
            return ret;
        }
    }

    @Nullable
    public String[] checkUrls(@Nullable String[] urlList) throws InterruptedException {
        Object ret = null;
        try {
            String s;
            String TAG = NativeGatherer.TAG;
            s = this.loaded ? " available " : "not available ";
            Log2.log(TAG, s);
            if(this.loaded && urlList != null) {
                ret = this.helper.checkURLs(urlList);
            }
        }
        catch(Throwable t) {
            Log2.logError(NativeGatherer.TAG, "Native code:", t);
        }

        // Thread.interrupted clears the flag, so the interrupt is reported only through the thrown
        // exception.
        if(Thread.interrupted()) {
            throw ArithmeticHelper.interruptedException(NativeGatherer.TAG, "Thread interrupt detected, throwing");
        }

        return (String[]) ret;
    }

    public int storeLongConfig(Account account, @Nonnull String config, @Nullable String category, long longValue) throws InterruptedException {
            // Stays -1 when the library is not loaded or the native call throws; otherwise the
            // helper's own status passes through.
            int configStoreFailure = -1;
        try {
            if(this.loaded) {
                configStoreFailure = this.helper.setLongConfig(account.context, config, category, longValue);
            }
        }
        catch(Throwable t) {
            Log2.logError(NativeGatherer.TAG, "Native code:", t);
        }

        if(Thread.interrupted()) {
            throw ArithmeticHelper.interruptedException(NativeGatherer.TAG, "Thread interrupt detected, throwing");
        }

        return configStoreFailure;
    }

    public long loadLongConfig(Account account, @Nonnull String config, @Nullable String category) {
        try {
            if(this.loaded) {
                return this.helper.getLongConfig(account.context, config, category);
            }

            // -1 means not loaded or failed, so a stored value of -1 cannot be told apart from a
            // failure.
            return -1;
        }
        catch(Throwable t) {
            Log2.logError(NativeGatherer.TAG, "Native code:", t);
            return -1;
        }
    }
}
