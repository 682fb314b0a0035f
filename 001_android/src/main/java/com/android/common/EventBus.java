/*
 * Keeps, per int event id, a list of weakly held listeners and hands each sent event to
 * SdkEnv.post, which delivers it to them, so the bus never keeps a listener alive. One LOCK guards
 * the event map, the listener list, the pending queue and the working counter, and delivery itself
 * runs while holding it. While any posted dispatch has not finished (working > 0), register and
 * unregister are queued as Runnables. The queue is drained at the end of each dispatch and at the
 * start of hasEvent and sendEvent. The same WeakReference object sits in the listener list and in
 * every event list, so clearing it removes the listener everywhere.
 */
package com.android.common;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 通用的事件中心。
 * 提供了发送event的接口，同时提供了注册和注销指定事件的接口。
 * 事件通过 SdkEnv.post 分发，listener 以弱引用保存。
 * 分发过程中的注册和注销会被暂存，在分发结束后执行。
 */

@SuppressWarnings("ALL")
public class EventBus {

    /**
     * Shared instance returned by bus(); other buses can still be created with new.
     */
    private static final EventBus DEFAULT_EVENT_BUS = new EventBus();

    public static EventBus bus() {
        return DEFAULT_EVENT_BUS;
    }

    /**
     * Event id to the references of its listeners; an id is dropped once unregistering leaves its
     * list empty.
     */
    private final SparseArray<ArrayList<WeakReference<EventListener>>> eventMaps = new SparseArray<>();
    /**
     * One reference per registered listener, reused by later registrations so a listener has a
     * single reference object in every event list.
     */
    private final ArrayList<WeakReference<EventListener>> listeners = new ArrayList<>();
    /**
     * Register and unregister actions deferred while a dispatch is pending, run in FIFO order.
     */
    private final Queue<Runnable> pendingActions = new LinkedList<>();
    private final Object LOCK = new Object();
    /**
     * Number of dispatches posted by sendEvent and not yet run; several queued events can push it
     * above one.
     */
    private int working = 0;

    public interface EventListener {
        void onReceiveEvent(int event, Object... parameters);
    }

    /**
     * 是否有listener注册了该事件
     *
     * @param event 事件常量值
     * @return true: 至少有一个listener
     */
    public boolean hasEvent(final int event) {
        synchronized (LOCK) {
            // Deferred changes are applied first so the answer reflects every earlier register or
            // unregister call.
            if(pendingActions.size() > 0) {
                for(;;) {
                    Runnable action = pendingActions.poll();
                    if(action==null) break;
                    action.run();
                }
            }
            final ArrayList<WeakReference<EventListener>> eventListeners = eventMaps.get(event);
            return eventListeners != null && eventListeners.size() > 0;
        }
    }

    /**
     * 发送事件消息
     * 事件通过 SdkEnv.post 分发给注册了该事件的listener(s)
     *
     * @param event   事件常量值
     * @param parameters parameters
     */
    public void sendEvent(final int event, final Object... parameters) {
        synchronized (LOCK) {

            if(pendingActions.size() > 0) {
                for(;;) {
                    Runnable action = pendingActions.poll();
                    if(action==null) break;
                    action.run();
                }
            }

            // Raised under the lock before posting, so any change made before the posted task runs
            // is deferred instead of altering the lists between posting and delivery.
            working++;
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    // Delivery holds LOCK, so a listener that calls register or unregister
                    // re-enters the lock on the same thread and, with working above zero, only
                    // queues the change.
                    synchronized (LOCK) {

                        final ArrayList<WeakReference<EventListener>> eventListeners =
                            eventMaps.get(event);
                        if(eventListeners != null) {
                            // listener(s)
                            for(int index=eventListeners.size()-1; index>=0; index--) {
                                // The loop runs from the last entry down, so removing a collected
                                // reference at this index does not shift entries still to be
                                // visited.
                                WeakReference<EventListener> eventListener = eventListeners.get(index);
                                EventListener listener = eventListener.get();
                                if(listener != null) {
                                    // A listener that throws is logged and the remaining listeners
                                    // still receive the event.
                                    try {
                                        listener.onReceiveEvent(event, parameters);
                                    } catch(Exception|Error e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The referent was collected or cleared by
                                    // unregister(listener), so the stale reference is dropped from
                                    // this event's list.
                                    eventListeners.remove(eventListener);
                                }
                            }
                        }

                        // 执行分发期间暂存的命令
                        if(pendingActions.size() > 0) {
                            for(;;) {
                                Runnable action = pendingActions.poll();
                                if(action==null) break;
                                action.run();
                            }
                        }
                        working--;

                    }
                }
            });
        }
    }

    /**
     * 注册事件
     *
     * @param listener listener
     * @param events   events
     */
    public void register(final EventListener listener, final int... events) {
        synchronized (LOCK) {
            // The reference is only read when the action runs; if the listener has been collected
            // by then, the action does nothing.
            final WeakReference<EventListener> listenerWeakReference = new WeakReference<>(listener);
            if(working > 0) {
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        addPendingEventListeners(listenerWeakReference, events);
                    }
                });
            } else {
                addPendingEventListeners(listenerWeakReference, events);
            }
        }
    }

    /**
     * Adds the listener to each given event. Example: register(a, 1) then register(a, 1, 2) leaves
     * one reference to a in listeners and exactly one entry in each of the lists for events 1 and
     * 2.
     */
    private void addPendingEventListeners(WeakReference<EventListener> listener, final int... events) {
        EventListener eventListener = listener.get();
        if (eventListener == null) {
            return;
        }
        WeakReference<EventListener> listenerWeakReference = null;
        // Matching is by identity of the listener object, and with no break the last match wins.
        for (WeakReference<EventListener> r : listeners) {
            if (r.get() == eventListener) {
                listenerWeakReference = r;
            }
        }
        if (listenerWeakReference == null) {
            listenerWeakReference = listener;
            listeners.add(listenerWeakReference);
        }
        for (int event : events) {
            ArrayList<WeakReference<EventListener>> eventListeners = eventMaps.get(event);
            if (eventListeners == null) {
                eventListeners = new ArrayList<>();
                eventMaps.put(event, eventListeners);
            }
            //noinspection ConstantConditions
            if (!eventListeners.contains(listenerWeakReference)) {
                eventListeners.add(listenerWeakReference);
            }
        }
    }

    /**
     * 注销指定的事件
     *
     * @param listener listener
     * @param events   events
     */
    public void unregister(final EventListener listener, final int... events) {
        synchronized (LOCK) {
            final WeakReference<EventListener> listenerWeakReference = new WeakReference<>(listener);
            if(working > 0) {
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        unregisterPendingEventListener(listenerWeakReference, events);
                    }
                });
            } else {
                unregisterPendingEventListener(listenerWeakReference, events);
            }
        }
    }

    /**
     * Removes the first reference to the listener from each named event and drops an id whose list
     * becomes empty, so hasEvent then reports false for it.
     */
    private void unregisterPendingEventListener(WeakReference<EventListener> listenerWeakReference, int... events) {
        EventListener eventListener = listenerWeakReference.get();
        if (eventListener != null) {
            for (int event : events) {
                ArrayList<WeakReference<EventListener>> eventListeners = eventMaps.get(event);
                if (eventListeners != null) {
                    for (WeakReference<EventListener> listener : eventListeners) {
                        if (listener.get()==eventListener) {
                            eventListeners.remove(listener);
                            // Leaving the for-each right after the removal avoids a
                            // ConcurrentModificationException from continuing over the modified
                            // list.
                            break;
                        }
                    }
                    if (eventListeners.size() == 0) {
                        eventMaps.remove(event);
                    }
                }
            }
        }
    }

    /**
     * 注销某一接口的所有事件
     *
     * @param listener listener
     */
    public void unregister(final EventListener listener) {
        synchronized (LOCK) {
            final WeakReference<EventListener> listenerWeakReference = new WeakReference<>(listener);
            if(working > 0) {
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        removePendingEventListener(listenerWeakReference);
                    }
                });
            } else {
                removePendingEventListener(listenerWeakReference);
            }
        }
    }

    /**
     * Clearing the stored reference also empties the same object in every event list, so the next
     * dispatch of each event removes it and the listener receives nothing more.
     */
    private void removePendingEventListener(WeakReference<EventListener> listenerWeakReference) {
        EventListener listener = listenerWeakReference.get();
        if (listener == null) {
            return;
        }
        for (WeakReference<EventListener> eventListener : listeners) {
            if (eventListener.get() == listener) {
                eventListener.clear();
                listeners.remove(eventListener);
                break;
            }
        }
    }
}
