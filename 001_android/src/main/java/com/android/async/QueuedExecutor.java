/*
 * Runs queued items one at a time on its own thread. enqueue offers an item and wakes the worker,
 * and run polls each item and hands it to onNext. When the queue is empty, run asks onDone whether
 * to stop, or else waits on a shared lock. Each method copies the queue field into a local first
 * because the worker sets it to null on exit; after that, enqueue and remove return false and size
 * returns 0.
 */
package com.android.async;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * a single thread to do run queued tasks
 *
 */
public abstract class QueuedExecutor<T> extends Thread {
    final private Object lock = new Object();
    volatile boolean running;
    volatile LinkedBlockingQueue<T> blockingQueue = new LinkedBlockingQueue();

    public final boolean enqueue(T d) {
        LinkedBlockingQueue<T> queue = blockingQueue;
        if (queue != null && queue.offer(d)) {
            synchronized (lock) {
                lock.notify();
            }
            return true;
        }
        return false;
    }

    public final boolean remove(T t) {
        LinkedBlockingQueue<T> queue = blockingQueue;
        return queue != null && queue.remove(t);
    }

    public final void clear(){
        LinkedBlockingQueue<T> queue = blockingQueue;
        if (queue != null) queue.clear();
    }

    public final int size(){
        LinkedBlockingQueue<T> queue = blockingQueue;
        return queue == null ? 0 : queue.size();
    }

    public abstract void onNext(final T d);

    public abstract boolean onDone();

    public final void finish() {
        this.running = false;
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public synchronized void start() {
        // Set before the thread begins so the run loop does not exit on its first check.
        this.running = true;
        super.start();
    }

    @Override
    public void run() {
        while (running) {
            try {
                T next = blockingQueue.poll();
                if (next != null) {
                    onNext(next);
                } else {
                    if(!onDone()) {
                        synchronized (lock) {
                            // Both conditions are checked again under the lock, so an item offered
                            // or a finish called since the poll is not slept through.
                            if (running && blockingQueue.isEmpty()) lock.wait();
                        }
                    } else {
                        // onDone() returning true ends the worker loop
                        break;
                    }
                }
            } catch (Exception|Error e) {
                // Failures from onNext or onDone are printed and the loop carries on with the next
                // item.
                e.printStackTrace();
            }
        }
        cleanUp();
    }

    private void cleanUp() {
        blockingQueue.clear();
        blockingQueue = null;
    }
}
