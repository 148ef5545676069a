package app.io;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Small helpers shared by the stream classes of this package.
 */
final class Util {

    private Util() {
    }

    /**
     * An empty queue with room for the given number of elements; it grows as needed.
     */
    static <T> Queue<T> createQueue(int size) {
        return new ArrayDeque<>(size);
    }
}
