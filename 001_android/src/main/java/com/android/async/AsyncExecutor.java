package com.android.async;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * runs tasks off the main thread on a fixed number of queued workers
 *
 */
public class AsyncExecutor {
    private final Worker[] workers;

    public AsyncExecutor(int workers) {
        this.workers = new Worker[workers];
        for (int i = 0; i < workers; i++) {
            this.workers[i] = new Worker();
            this.workers[i].setDaemon(true);
            this.workers[i].start();
        }
    }

    /**
     * hands the task to the worker with the fewest tasks, queued or in hand
     */
    public void execute(Runnable task) {
        Worker shortest = workers[0];
        for (Worker worker : workers) {
            if (worker.tasks.get() < shortest.tasks.get()) {
                shortest = worker;
            }
        }
        shortest.tasks.incrementAndGet();
        shortest.enqueue(task);
    }

    private static class Worker extends QueuedExecutor<Runnable> {
        final AtomicInteger tasks = new AtomicInteger();

        @Override
        public void onNext(Runnable task) {
            try {
                task.run();
            } finally {
                tasks.decrementAndGet();
            }
        }

        @Override
        public boolean onDone() {
            return false;
        }
    }
}
