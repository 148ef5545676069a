/*
 * Adapts any InputStream so that its read and skip methods never throw. A caught IOException is
 * stored instead, and the call reports end of stream (-1) or zero bytes skipped. Instances are
 * recycled through one static queue: obtain takes a queued instance or allocates one, then
 * attaches the stream, and release detaches it and queues the instance again. After a -1, callers
 * check getException to tell a failure from a real end of stream. They call release only when
 * done, because a released instance has no stream.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class PooledInputStream extends InputStream {
    private InputStream stream;
    /**
     * Holds the last IOException caught by a read or skip, and stays set until release clears it.
     */
    private IOException exception;

    /**
     * Shared by every instance; obtain and release synchronize on it, so they can run from
     * different threads.
     */
    private static final Queue<PooledInputStream> POOL = Util.createQueue(0);

    PooledInputStream() {
    }

    /**
     * setStream runs outside the lock because a polled instance has already left the queue and
     * cannot be handed to another caller.
     */
    public static PooledInputStream obtain(InputStream is) {
        PooledInputStream result;
        synchronized (POOL) {
            result = POOL.poll();
        }
        if (result == null) {
            result = new PooledInputStream();
        }
        result.setStream(is);
        return result;
    }

    void setStream(InputStream is) {
        stream = is;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    public IOException getException() {
        return exception;
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() {
        // A failed read returns -1 like end of stream, with the cause kept for getException.
        int toReturn;
        try {
            toReturn = stream.read();
        } catch (IOException e) {
            exception = e;
            toReturn = -1;
        }
        return toReturn;
    }

    @Override
    public int read(byte[] b) {
        int toReturn;
        try {
            toReturn = stream.read(b);
        } catch (IOException e) {
            exception = e;
            toReturn = -1;
        }
        return toReturn;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        int toReturn;
        try {
            toReturn = stream.read(b, off, len);
        } catch (IOException e) {
            exception = e;
            toReturn = -1;
        }
        return toReturn;
    }

    public void release() {
        // Clearing both fields before queuing means the next obtain never sees a stale error or
        // the previous stream.
        exception = null;
        stream = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long byteCount) {
        long toReturn;
        try {
            toReturn = stream.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            // A failed skip reports zero bytes skipped.
            toReturn = 0;
        }
        return toReturn;
    }
}
