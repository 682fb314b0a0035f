package com.android.async;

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
     * hands the task to the worker with the shortest queue
     */
    public void execute(Runnable task) {
        Worker shortest = workers[0];
        for (Worker worker : workers) {
            if (worker.size() < shortest.size()) {
                shortest = worker;
            }
        }
        shortest.enqueue(task);
    }

    private static class Worker extends QueuedExecutor<Runnable> {
        @Override
        public void onNext(Runnable task) {
            task.run();
        }

        @Override
        public boolean onDone() {
            return false;
        }
    }
}
