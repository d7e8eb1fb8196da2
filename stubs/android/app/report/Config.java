/* Stand-in for the device-profiling SDK (not served by any registry here): the switches of its optional parts, set as the SDK starts them (off until then). */
package app.report;

public final class Config {
    public static final Caching caching = new Caching();
    public static final NativeGather nativeGather = new NativeGather();

    public static final class Caching {
        public volatile boolean enabled;
        public volatile boolean ready;
        public volatile boolean writable;
        public volatile boolean persist;
    }

    public static final class NativeGather {
        public volatile boolean enabled;
        public volatile boolean ready;
    }
}
