/*
 * Stand-in for the device-profiling SDK (not served by any registry here): its native gatherer.
 * The SDK's native library is not part of this build, so loading it fails and every native
 * call says it is not available.
 */
package com.threatmetrix.TrustDefender;

import android.content.Context;

public class NativeGathererHelper {
    /** Loads the native library; there is none here. */
    public boolean b042F042F042FЯЯЯ(String internalDir, String mode, boolean binComp, boolean crypto) {
        return false;
    }

    public String getConnections(Context context) {
        throw new UnsupportedOperationException("native gatherer not available");
    }

    public long getTamperCode(String value) {
        throw new UnsupportedOperationException("native gatherer not available");
    }

    public String[] checkURLs(String[] urls) {
        throw new UnsupportedOperationException("native gatherer not available");
    }

    public int setLongConfig(Context context, String config, String category, long value) {
        throw new UnsupportedOperationException("native gatherer not available");
    }

    public long getLongConfig(Context context, String config, String category) {
        throw new UnsupportedOperationException("native gatherer not available");
    }
}
