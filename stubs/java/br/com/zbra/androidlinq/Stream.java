/*
 * Stand-in for the Android LINQ library (br.com.zbra.androidlinq), which no registry here serves:
 * only the members this app calls, written from its callers.
 */
package br.com.zbra.androidlinq;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import br.com.zbra.androidlinq.delegate.Predicate;
import br.com.zbra.androidlinq.delegate.Selector;

/**
 * A sequence that is filtered and mapped as it is iterated.
 */
public class Stream<T> implements Iterable<T> {
    private final Iterable<T> source;

    Stream(Iterable<T> source) {
        this.source = source;
    }

    public Stream<T> where(Predicate<T> predicate) {
        return new Stream<>(() -> new Iterator<T>() {
            private final Iterator<T> it = source.iterator();
            private T next;
            private boolean ready;

            @Override
            public boolean hasNext() {
                while (!ready && it.hasNext()) {
                    T candidate = it.next();
                    if (predicate.apply(candidate)) {
                        next = candidate;
                        ready = true;
                    }
                }
                return ready;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                ready = false;
                return next;
            }
        });
    }

    public <R> Stream<R> select(Selector<T, R> selector) {
        return new Stream<>(() -> new Iterator<R>() {
            private final Iterator<T> it = source.iterator();

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public R next() {
                return selector.select(it.next());
            }
        });
    }

    /**
     * The first element, or null when the stream is empty.
     */
    public T firstOrNull() {
        Iterator<T> it = iterator();
        return it.hasNext() ? it.next() : null;
    }

    public List<T> toList() {
        List<T> list = new ArrayList<>();
        for (T item : this) {
            list.add(item);
        }
        return list;
    }

    @Override
    public Iterator<T> iterator() {
        return source.iterator();
    }
}
