/*
 * Stand-in for the image library's pool-state marker (an internal class no registry serves
 * under this name): whether a pooled object currently sits in its pool.
 */
package app.cache.pool;

public abstract class PoolState {
    public static class DefaultPoolState extends PoolState {
        public volatile boolean pooled;
    }
}
