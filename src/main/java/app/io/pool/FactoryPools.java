package app.io.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a factory that allows the creation of a recycle pool and related interfaces to simplify the use of the
 * {@link b.g.k.d_2} API.
 */
public final class FactoryPools {

    // Public API.
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public static <T extends Poolable> b.g.k.d_2<T> createSimplePool(
            int maxPoolSize, Factory<T> instanceFactory) {
        // Objects come from instanceFactory when the pool has none. Release only updates the
        // recycled flag; no other reset is done.
        b.g.k.d_2<T> pool = new b.g.k.e_2<>(maxPoolSize);
        return createPoolWithDefaultResetter(pool, instanceFactory);
    }

    // Public API.
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public static <T extends Poolable> b.g.k.d_2<T> createSynchronizedPool(
            int maxPoolSize, Factory<T> instanceFactory) {
        // Same as createSimplePool apart from the backing pool type.
        b.g.k.d_2<T> pool = new b.g.k.f_2<>(maxPoolSize);
        return createPoolWithDefaultResetter(pool, instanceFactory);
    }

    // Public API.
    public static <T> b.g.k.d_2<List<T>> createDefaultListPool() {
        final int defaultPoolSize = 20;
        return createListPool(defaultPoolSize);
    }

    // Public API.
    public static <T> b.g.k.d_2<List<T>> createListPool(int maxPoolSize) {
        // Lists are cleared when released, so a list taken from this pool holds no old elements.
        return createPool(
                new b.g.k.f_2<>(maxPoolSize),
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
    private static <T extends Poolable> b.g.k.d_2<T> createPoolWithDefaultResetter(
            b.g.k.d_2<T> pool, Factory<T> factory) {
        return createPool(pool, factory, FactoryPools.<T>noOpResetter());
    }

    private static <T> b.g.k.d_2<T> createPool(
            b.g.k.d_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    /**
     * One shared instance serves every type; the raw cast cannot fail because reset ignores its
     * argument.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Resetter<T> noOpResetter() {
        return (Resetter) NO_OP_RESETTER;
    }

    @SuppressWarnings("WeakerAccess")
    public interface Poolable {
        /**
         * Tracks pool membership: marked recycled on release and marked not recycled on acquire.
         */
        StateVerifier getStateVerifier();
    }

    public interface Factory<T> {
        T create();
    }

    @SuppressWarnings("WeakerAccess")
    public interface Resetter<T> {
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

    /**
     * Wraps a pool so that objects are created on demand when it yields none, and released objects
     * are flagged and reset before being stored.
     */
    private static final class ResettingPool<T> implements b.g.k.d_2<T> {
        private final b.g.k.d_2<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettingPool(b.g.k.d_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T b() {
            // With verbose logging on, getClass() is called on the result, so the factory must not
            // return null.
            T result = pool.b();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Cleared whether the object came from the pool or was just created.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false /*isReleased*/);
            }
            return result;
        }

        @Override
        public boolean a(T instance) {
            // The flag is set and the reset runs before the object is offered, even if the wrapped
            // pool then refuses it. That pool's answer is returned unchanged.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true /*isReleased*/);
            }
            resetter.reset(instance);
            return pool.a(instance);
        }
    }

    private FactoryPools() {
    }

    private static final String TAG = "FactoryPools";
}
