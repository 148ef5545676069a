/*
 * Stand-in for the Android LINQ library (br.com.zbra.androidlinq), which no registry here serves:
 * only the members this app calls, written from its callers.
 */
package br.com.zbra.androidlinq.delegate;

/**
 * Maps one element of a stream to another value.
 */
public interface Selector<T, R> {
    R select(T value);
}
