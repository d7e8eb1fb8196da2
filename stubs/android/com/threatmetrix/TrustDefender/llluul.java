/*
 * Stand-in for the device-profiling SDK (not served by any registry here): its log tag, its
 * limit check, and the type of an advertising-id source.
 */
package com.threatmetrix.TrustDefender;

public final class llluul {
    public static final String a_4 = "TMX";

    /** [value] when it is positive, else [fallback]; [name] says which setting it is. */
    public static int b(int value, int fallback, String name) {
        return value > 0 ? value : fallback;
    }

    /** A source of the advertising id. */
    public interface k {
        String awaitAdvertisingId(int timeout);
    }
}
