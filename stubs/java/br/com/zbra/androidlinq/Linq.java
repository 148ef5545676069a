/*
 * Stand-in for the Android LINQ library (br.com.zbra.androidlinq), which no registry here serves:
 * only the members this app calls, written from its callers.
 */
package br.com.zbra.androidlinq;

/**
 * Entry point: wraps a collection in a lazily evaluated {@link Stream}.
 */
public final class Linq {

    private Linq() {
    }

    public static <T> Stream<T> stream(Iterable<T> iterable) {
        return new Stream<>(iterable);
    }
}
