/*
 * Limits reads and skips to the byte count given to the most recent mark, so a caller cannot
 * consume more than it promised before a reset. A single field holds the remaining budget. mark
 * sets the budget, every read or skip first clamps its request through clampToRemaining and then
 * subtracts what it consumed, and reset removes the limit. For example, after mark(10), a read
 * asking for 64 bytes receives at most 10, and once 10 have been consumed read returns -1 and skip
 * returns 0.
 */
package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkLimitInputStream extends FilterInputStream {
    /**
     * Integer.MIN_VALUE is the sentinel for no active mark; any other value is how many bytes may
     * still be consumed before the mark would be exceeded.
     */
    private int markLimit = Integer.MIN_VALUE;

    public MarkLimitInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns -1 once the budget is exhausted, otherwise byteCount capped at the remaining budget;
     * with 10 left a request for 64 becomes 10, and with no mark the request passes through
     * unchanged.
     */
    private long clampToRemaining(long byteCount) {
        long toReturn;
        if (markLimit == 0) {
            toReturn = -1;
        } else {
            toReturn = markLimit != Integer.MIN_VALUE && byteCount > markLimit ? markLimit : byteCount;
        }
        return toReturn;
    }

    /**
     * Subtracts a completed read or skip from the budget; an end-of-stream result of -1 leaves it
     * untouched, and without a mark nothing is tracked.
     */
    private void updateRemaining(long bytesRead) {
        if (markLimit != Integer.MIN_VALUE && bytesRead != -1) {
            markLimit = (int) (markLimit - bytesRead);
        }
    }

    @Override
    public int available() throws IOException {
        // Never reports more than the remaining budget while a mark is active.
        return markLimit == Integer.MIN_VALUE
                ? super.available()
                : Math.min(markLimit, super.available());
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        markLimit = readLimit;
    }

    @Override
    public int read() throws IOException {
        if (clampToRemaining(1) == -1) {
            return -1;
        }
        final int result = super.read();
        updateRemaining(1);
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        final int clamped = (int) clampToRemaining(len);
        if (clamped == -1) {
            return -1;
        }
        final int result = super.read(b, off, clamped);
        updateRemaining(result);
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        // Dropping the limit after reset lets reads continue unbounded until the next mark.
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        final long clamped = clampToRemaining(byteCount);
        if (clamped == -1) {
            return 0;
        }
        final long result = super.skip(clamped);
        updateRemaining(result);
        return result;
    }
}
