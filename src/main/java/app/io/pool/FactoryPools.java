/*
 * Wraps androidx Pools.Pool instances in a ResettingPool. On acquire it calls a Factory when the
 * backing pool is empty. It also flips the recycled flag of Poolable objects on acquire and
 * release, and it runs a Resetter before each object goes back. Pools of Poolable objects get a
 * no-op resetter, because their state is tracked through their StateVerifier. List pools clear
 * each list on release, so every acquired list starts empty.
 */
package app.io.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a factory that allows the creation of a recycle pool and related interfaces to simplify the use of the
 * {@link Pools.Pool} API.
 */
public final class FactoryPools {

    // Public API.
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public static <T extends Poolable> Pools.Pool<T> createSimplePool(
            int maxPoolSize, Factory<T> instanceFactory) {
        // SimplePool does no locking, so this variant suits pools used from a single thread.
        Pools.Pool<T> pool = new Pools.SimplePool<>(maxPoolSize);
        return createPoolWithDefaultResetter(pool, instanceFactory);
    }

    // Public API.
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(
            int maxPoolSize, Factory<T> instanceFactory) {
        // SynchronizedPool locks its acquire and release, so this variant can be shared across
        // threads.
        Pools.Pool<T> pool = new Pools.SynchronizedPool<>(maxPoolSize);
        return createPoolWithDefaultResetter(pool, instanceFactory);
    }

    // Public API.
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        // At most twenty released lists are kept. Beyond that, the backing pool declines the list
        // and it is left to garbage collection.
        final int defaultPoolSize = 20;
        return createListPool(defaultPoolSize);
    }

    // Public API.
    public static <T> Pools.Pool<List<T>> createListPool(int maxPoolSize) {
        // Uses a synchronized backing pool; new lists come from the factory, and every released
        // list is cleared first.
        return createPool(
                new Pools.SynchronizedPool<>(maxPoolSize),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        object.clear();
                    }
                });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends Poolable> Pools.Pool<T> createPoolWithDefaultResetter(
            Pools.Pool<T> pool, Factory<T> factory) {
        // Poolable objects carry their recycled state in their StateVerifier, so no extra reset
        // work is added here.
        return createPool(pool, factory, FactoryPools.<T>noOpResetter());
    }

    private static <T> Pools.Pool<T> createPool(
            Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Resetter<T> noOpResetter() {
        // One stateless instance serves every element type; the raw cast cannot fail at runtime
        // because reset ignores its argument.
        return (Resetter) NO_OP_RESETTER;
    }

    @SuppressWarnings("WeakerAccess")
    public interface Poolable {
        /**
         * Returns the verifier that ResettingPool marks as not recycled on acquire and as recycled
         * on release.
         */
        StateVerifier getStateVerifier();
    }

    public interface Factory<T> {
        /**
         * Called only when the backing pool has nothing to hand out.
         */
        T create();
    }

    @SuppressWarnings("WeakerAccess")
    public interface Resetter<T> {
        /**
         * Runs on every release before the object reaches the backing pool.
         */
        void reset(T object);
    }

    @SuppressWarnings("rawtypes")
    private static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    private static final class ResettingPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettingPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // An empty backing pool returns null, which sends the call to the factory; the created
            // class is logged only when verbose logging is enabled for TAG.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false /*isReleased*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // The object is marked recycled and reset even when the backing pool then refuses it
            // and returns false.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true /*isReleased*/);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    private FactoryPools() {
    }

    private static final String TAG = "FactoryPools";
}
