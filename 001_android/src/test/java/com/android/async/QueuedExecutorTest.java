/*
 * Takes a QueuedExecutor subclass through its thread's lifecycle. Items enqueued before start are
 * expected to run in order on the worker's own thread. Once the queue runs dry, onDone's result
 * decides whether the thread ends, and finish ends a thread that is waiting for more. The hooks in
 * onDone recreate the race where an item or a finish arrives just as the worker turns idle.
 */
package com.android.async;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QueuedExecutorTest {
    /**
     * The worker thread appends to this list while the test thread reads it, hence copy-on-write.
     * Each entry notes whether onNext ran on the worker itself.
     */
    final List<String> done = new CopyOnWriteArrayList<>();

    class Worker extends QueuedExecutor<String> {
        boolean endWhenIdle;
        boolean finishWhenIdle;
        String enqueueWhenIdle;

        public void onNext(String item) {
            done.add(item + "@" + (Thread.currentThread() == this));
        }

        public boolean onDone() {
            if (enqueueWhenIdle != null) {
                // an item that arrives while the worker goes idle
                enqueue(enqueueWhenIdle);
                // Cleared after the first idle pass so the item is injected only once; otherwise
                // every idle pass would enqueue it again.
                enqueueWhenIdle = null;
            }
            if (finishWhenIdle) {
                // finished after the running check, before the worker waits
                finish();
            }
            return endWhenIdle;
        }
    }

    @Test
    public void runsItemsInOrderOnItsThreadUntilOnDoneEndsIt() throws Exception {
        Worker worker = new Worker();
        worker.endWhenIdle = true;
        worker.enqueue("a");
        worker.enqueue("b");
        worker.enqueue("c");
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        assertEquals("[a@true, b@true, c@true]", done.toString());
        // Once onDone has returned true, enqueue is expected to refuse, size to read zero, remove
        // to report false and clear not to throw.
        assertFalse("an ended worker takes no more items", worker.enqueue("d"));
        assertEquals(0, worker.size());
        assertFalse(worker.remove("a"));
        worker.clear();
    }

    @Test
    public void waitsForMoreUntilFinishedAndLosesNoItemEnqueuedAsItGoesIdle() throws Exception {
        Worker worker = new Worker();
        worker.enqueueWhenIdle = "late";
        worker.start();
        // Polls for up to two seconds. Seeing "late" first proves the item enqueued inside onDone
        // was taken before the worker waited.
        await(1);
        worker.enqueue("x");
        await(2);
        assertEquals("[late@true, x@true]", done.toString());
        worker.finish();
        worker.join(2000);
        assertFalse(worker.isAlive());

        Worker idle = new Worker();
        idle.finishWhenIdle = true;
        idle.start();
        idle.join(2000);
        assertFalse("finished as it went idle, the worker still waits", idle.isAlive());
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && done.size() < count; i++) {
            Thread.sleep(10);
        }
    }
}
