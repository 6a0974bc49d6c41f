/*
 * Tests AudioBuffer as a blocking byte ring that a writer thread and a reader share. It covers
 * wrap-around, a full buffer that blocks the writer until reads drain it to half, pause answering
 * reads with busy, close waking a blocked writer with not-open, and waitForReadComplete returning
 * only after a read finds the buffer empty. The helpers create and then open a buffer, fill byte
 * runs with consecutive values, and start writers on their own threads, recording each write's
 * return value.
 */
package com.velvalia.ejttsplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class AudioBufferTest {

    private static AudioBuffer opened(int size) {
        AudioBuffer buffer = new AudioBuffer();
        // Every test creates the buffer and then opens it, in that order.
        buffer.create(size);
        buffer.open();
        return buffer;
    }

    private static byte[] bytes(int from, int count) {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++) {
            // Consecutive values let expected contents be written as runs, such as bytes(4, 7) for
            // 4..10.
            b[i] = (byte) (from + i);
        }
        return b;
    }

    private static Thread writer(final AudioBuffer buffer, final byte[] data, final AtomicInteger result) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // The result is set only after write returns, so the initial 99 still means the
                // writer is blocked.
                result.set(buffer.write(data, data.length));
            }
        };
        t.start();
        return t;
    }

    private static void waitBlocked(Thread t) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 2 ms for up to 5 s until the thread is parked in an untimed wait, meaning it
        // is blocked inside the buffer, and fails if it never gets there.
        while (t.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        assertEquals(Thread.State.WAITING, t.getState());
    }

    @Test
    public void writesAndReadsWrapAround() {
        AudioBuffer buffer = opened(8);
        // write returns 0 on success, while read returns the number of bytes read.
        assertEquals(0, buffer.write(bytes(0, 6), 6));
        byte[] out = new byte[8];
        assertEquals(4, buffer.read(out, 4));
        // 6 were written and 4 read, leaving 2. Writing 5 more into 8 bytes of room wraps, and the
        // read then returns all 7 remaining bytes, 4..10, in order.
        assertEquals(0, buffer.write(bytes(6, 5), 5)); // wraps past the end
        assertEquals(7, buffer.read(out, 8));
        assertArrayEquals(bytes(4, 7), Arrays.copyOf(out, 7));
        // Reading an empty buffer returns AB_EMPTY instead of a count.
        assertEquals(AudioBuffer.AB_EMPTY, buffer.read(out, 8));
    }

    @Test
    public void fullBufferBlocksWriterUntilReadDrainsHalf() throws Exception {
        AudioBuffer buffer = opened(16);
        buffer.write(bytes(0, 16), 16);
        AtomicInteger result = new AtomicInteger(99);
        Thread t = writer(buffer, bytes(16, 8), result);
        waitBlocked(t);
        byte[] out = new byte[16];
        buffer.read(out, 4); // 12 left: still more than half
        // The 50 ms pause gives a writer that had woken time to finish, so the isAlive check would
        // catch it.
        Thread.sleep(50);
        assertTrue(t.isAlive());
        buffer.read(out, 4); // 8 left: half
        // Once 8 of 16 remain, the writer adds its 8 bytes and returns 0, and the buffer holds
        // 8..23 in order.
        t.join(5000);
        assertFalse(t.isAlive());
        assertEquals(0, result.get());
        assertEquals(16, buffer.read(out, 16));
        assertArrayEquals(bytes(8, 16), out);
    }

    @Test
    public void pauseResumeAndClose() throws Exception {
        AudioBuffer buffer = opened(8);
        buffer.write(bytes(0, 8), 8);
        byte[] out = new byte[8];
        buffer.pause();
        // While paused, reads return AB_BUSY; resume lets the next read take 2 bytes.
        assertEquals(AudioBuffer.AB_BUSY, buffer.read(out, 2));
        buffer.resume();
        assertEquals(2, buffer.read(out, 2));

        // 6 remain after that read; adding 2 fills all 8, so the 4-byte write blocks.
        buffer.write(bytes(0, 2), 2);
        AtomicInteger result = new AtomicInteger(99);
        Thread t = writer(buffer, bytes(0, 4), result);
        waitBlocked(t);
        buffer.close();
        t.join(5000);
        // close wakes the blocked writer with AB_NOT_OPEN, and later reads and writes get the same
        // code.
        assertEquals(AudioBuffer.AB_NOT_OPEN, result.get());
        assertEquals(AudioBuffer.AB_NOT_OPEN, buffer.read(out, 2));
        assertEquals(AudioBuffer.AB_NOT_OPEN, buffer.write(out, 2));
    }

    @Test
    public void waitForReadCompleteReturnsWhenReaderFindsBufferEmpty() throws Exception {
        final AudioBuffer buffer = opened(8);
        buffer.write(bytes(0, 4), 4);
        Thread waiter = new Thread() {
            @Override
            public void run() {
                buffer.waitForReadComplete();
            }
        };
        waiter.start();
        waitBlocked(waiter);
        byte[] out = new byte[8];
        assertEquals(4, buffer.read(out, 8));
        Thread.sleep(50);
        // The read that drained the last 4 bytes does not release the waiter; only the next read,
        // which finds the buffer empty, does.
        assertTrue("data was left to read", waiter.isAlive());
        assertEquals(AudioBuffer.AB_EMPTY, buffer.read(out, 8));
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }
}
