package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} wrapper that will throw an {@link IOException} if the wrapped {@link InputStream} provides less bytes than an
 * expected value specified during construction.
 */
public final class ExpectedLengthInputStream extends FilterInputStream {
    private final long expectedLength;
    private int bytesRead;

    /**
     * Wrapped only through wrap(); the expected length is fixed for the stream's whole life.
     */
    private ExpectedLengthInputStream(final InputStream in, final long expectedLength) {
        super(in);
        this.expectedLength = expectedLength;
    }

    /**
     * Wrap the given {@link InputStream} to throw an {@link IOException} if the wrapped {@link InputStream} provides less bytes than an
     * expected amount.
     *
     * @param in             The wrapped {@link InputStream}.
     * @param expectedLength The expected length of the wrapped {@link InputStream}.
     * @return A new {@link InputStream} that is identical to {@code in}, but will throw an {@link IOException} if less than
     * {@code expectedLength} bytes are read.
     */
    public static InputStream wrap(final InputStream in, final long expectedLength) {
        return new ExpectedLengthInputStream(in, expectedLength);
    }

    /**
     * Called with each read result. A count of zero or more adds to the total. End of stream (-1)
     * throws only while fewer than expectedLength bytes have arrived: expected 100, read 60, then
     * -1 gives an IOException. Reading more than expected never throws.
     */
    private int onBytesRead(final int numBytes) throws IOException {
        if (numBytes >= 0) {
            bytesRead += numBytes;
        } else if (expectedLength - bytesRead > 0) {
            throw new IOException("Failed to read all expected data, expected: " + expectedLength + ", but read: " + bytesRead);
        }
        return numBytes;
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports at least the bytes still expected. With 100 expected and 60 read this is 40,
        // even if the source has nothing buffered.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int byteRead = super.read();
        // A single byte counts as 1; end of stream is passed on as -1 so the length check runs.
        onBytesRead(byteRead >= 0 ? 1 : -1);
        return byteRead;
    }

    @Override
    public int read(final byte[] buffer) throws IOException {
        // Routes through the three-argument read so every byte is counted once.
        return read(buffer, 0 /*byteOffset*/, buffer.length);
    }

    @Override
    public synchronized int read(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException {
        int numBytesRead = super.read(buffer, byteOffset, byteCount);
        onBytesRead(numBytesRead);
        return numBytesRead;
    }
}
