/*
 * Robolectric unit tests for the app.io stream wrappers and object pools, each test checking one
 * behaviour through its public calls and return values.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.io.pool.FactoryPools;
import app.io.pool.StateVerifier;

@RunWith(RobolectricTestRunner.class)
public class StreamsAndPoolsTest {

    /**
     * A 4-byte stream announced as 4 reads 4 bytes into an 8-byte buffer and then ends with -1.
     */
    @Test
    public void expectedLengthReportsAShortStreamAndReadsAFullOne() throws IOException {
        InputStream full = ExpectedLengthInputStream.wrap(new ByteArrayInputStream(new byte[4]), 4);
        assertEquals(4, full.read(new byte[8], 0, 8));
        assertEquals(-1, full.read());

        // Three real bytes announced as five: available reports the announced 5, and the read
        // after the data throws an IOException naming the expected length.
        InputStream shortOne = ExpectedLengthInputStream.wrap(new ByteArrayInputStream(new byte[3]), 5);
        assertEquals(5, shortOne.available());
        shortOne.read(new byte[8], 0, 8);
        try {
            shortOne.read();
            fail("a stream shorter than announced must be reported");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("expected: 5"));
        }
    }

    /**
     * After mark(3), an 8-byte read returns only "abc" and later reads end. After reset, "a" plus
     * 7 more bytes come back, so the cap ends with the reset.
     */
    @Test
    public void markLimitCapsReadsUntilReset() throws IOException {
        MarkLimitInputStream in = new MarkLimitInputStream(new ByteArrayInputStream("abcdefgh".getBytes()));
        in.mark(3);
        byte[] buffer = new byte[8];
        assertEquals(3, in.read(buffer, 0, 8));
        assertEquals(-1, in.read());
        assertEquals(0, in.skip(2));
        in.reset();
        assertEquals('a', in.read());
        assertEquals(7, in.read(buffer, 0, 8));
    }

    /**
     * A failing source makes read return -1 instead of throwing, and the exception is kept for
     * getException.
     */
    @Test
    public void pooledStreamIsReusedAndKeepsItsError() {
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        PooledInputStream first = PooledInputStream.obtain(failing);
        assertEquals(-1, first.read());
        assertEquals("broken", first.getException().getMessage());
        first.release();

        // The released wrapper comes back from obtain with its stored error cleared.
        PooledInputStream second = PooledInputStream.obtain(new ByteArrayInputStream(new byte[]{7}));
        assertSame(first, second);
        assertNull(second.getException());
        assertEquals(7, second.read());
        second.release();
    }

    /**
     * Records each setRecycled call in flags, in order.
     */
    static class Item implements FactoryPools.Poolable {
        final List<Boolean> flags = new ArrayList<>();
        private final StateVerifier verifier = new StateVerifier() {
            @Override
            public void setRecycled(boolean isRecycled) {
                flags.add(isRecycled);
            }
        };

        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }

    /**
     * With a pool of one, the first acquire records false and release records true. The second
     * acquire returns the same item and records false; the third gets a new Item, so item keeps
     * [false, true, false].
     */
    @Test
    public void poolsFlagReuseAndEmptyLists() {
        Pools.Pool<Item> pool = FactoryPools.createSimplePool(1, Item::new);
        Item item = pool.acquire();
        assertTrue(pool.release(item));
        assertSame(item, pool.acquire());
        assertNotSame(item, pool.acquire());
        assertEquals(List.of(false, true, false), item.flags);

        // A list released to the list pool comes back empty from the next acquire.
        Pools.Pool<List<String>> lists = FactoryPools.createListPool(2);
        List<String> list = lists.acquire();
        list.add("x");
        lists.release(list);
        List<String> again = lists.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }
}
