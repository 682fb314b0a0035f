/*
 * Checks that AsyncExecutor picks the least-loaded worker, so a short task does not queue behind a
 * blocked one. With three workers, the first task goes to workers[0]; the second sees counts 1, 0,
 * 0 and goes to workers[1].
 */
package com.android.async;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncExecutorTest {

    @Test
    public void aTaskGivenWhileOneWorkerIsBusyRunsOnAnIdleWorker() throws Exception {
        AsyncExecutor executor = new AsyncExecutor(3);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch quickDone = new CountDownLatch(1);
        Thread[] threads = new Thread[2];
        // Each task stores its own thread here for the final comparison. Each slot is read only
        // after its latch has counted down.
        executor.execute(() -> {
            threads[0] = Thread.currentThread();
            started.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        try {
            assertTrue(started.await(2, TimeUnit.SECONDS));
            executor.execute(() -> {
                threads[1] = Thread.currentThread();
                quickDone.countDown();
            });
            assertTrue("the quick task waited behind the long one", quickDone.await(2, TimeUnit.SECONDS));
            assertNotSame(threads[0], threads[1]);
        } finally {
            // Counting down in finally frees the blocked daemon worker even when an assertion
            // fails, instead of leaving it parked for up to five seconds.
            release.countDown();
        }
    }
}
