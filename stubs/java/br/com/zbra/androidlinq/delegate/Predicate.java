/*
 * Stand-in for the Android LINQ library (br.com.zbra.androidlinq), which no registry here serves:
 * only the members this app calls, written from its callers.
 */
package br.com.zbra.androidlinq.delegate;

/**
 * Tells whether an element of a stream is kept.
 */
public interface Predicate<T> {
    boolean apply(T value);
}
