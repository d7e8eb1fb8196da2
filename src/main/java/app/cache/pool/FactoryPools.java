package app.cache.pool;

import android.util.Log;

import androidx.core.util.Pools;

public final class FactoryPools {
    /**
     * Shared no-op resetter. It ignores its argument, so create can cast it to a resetter of any
     * element type.
     */
    public static final Resetter<Object> EMPTY_RESETTER =
            new Resetter<Object>() {
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    public interface Poolable {

        PoolState getPoolState();
    }

    /**
     * Wraps a delegate pool. Every release marks and resets the instance first, and every acquire
     * falls back to the factory when the delegate yields null.
     */
    public static final class ResettingPool<T> implements Pools.Pool<T> {

        public final Factory<T> factory;
        public final Resetter<T> resetter;
        public final Pools.Pool<T> delegate;

        public ResettingPool(Pools.Pool<T> delegate, Factory<T> firstFactory,
                      Resetter<T> firstResetter) {
            this.delegate = delegate;
            this.factory = firstFactory;
            this.resetter = firstResetter;
        }

        /**
         * Marks the instance as pooled, resets it and hands it back to the delegate pool.
         *
         * @param instance Instance.
         * @return true if released, false otherwise.
         */
        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                // The cast assumes every Poolable returns a PoolState.DefaultPoolState; any other
                // PoolState implementation throws ClassCastException here.
                PoolState.DefaultPoolState poolState =
                        (PoolState.DefaultPoolState) ((Poolable) instance).getPoolState();
                poolState.pooled = true;
            }
            // The reset runs after the pooled flag is set and before the hand-back, so the
            // delegate only receives reset instances.
            resetter.reset(instance);
            return delegate.release(instance);
        }

        /**
         * Takes an instance from the delegate pool or creates a new one.
         *
         * @return T
         */
        @Override
        public T acquire() {
            T result = delegate.acquire();
            // A null from the delegate means it had nothing to give, so a fresh instance is
            // created.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    // The message is built but not logged.
                    new StringBuilder("Created new ").append(result.getClass()).toString();
                }
            }
            // Cleared on every acquire, whether the instance was reused or newly made.
            if (result instanceof Poolable) {
                ((PoolState.DefaultPoolState) ((Poolable) result).getPoolState()).pooled = false;
            }
            return result;
        }

    }

    public interface Factory<T> {
        /**
         * Creates a new instance.
         *
         * @return T
         */
        T create();
    }

    public interface Resetter<T> {
        /**
         * Resets an instance before it goes back to the pool.
         *
         * @param object Object.
         */
        void reset(T object);
    }

    /**
     * Creates a pool of the given size that does not reset its instances.
     *
     * @param size    Size.
     * @param factory Factory.
     * @param <T>     T type.
     * @return The pool.
     */
    @SuppressWarnings("WeakerAccess")
    public static <T extends Poolable> Pools.Pool<T> create(
            int size,
            Factory<T> factory) {
        Pools.SynchronizedPool<T> pool = new Pools.SynchronizedPool<>(size);
        // The double cast is needed because Resetter<Object> is not a Resetter<T>; it works only
        // because the no-op never touches its argument.
        @SuppressWarnings("unchecked") Resetter<T> resetter = (Resetter<T>) (Resetter<?>) EMPTY_RESETTER;
        return new ResettingPool<>(pool, factory, resetter);
    }
}
