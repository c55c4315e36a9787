/*
 * Drives a repeating tick on one daemon java.util.Timer and calls every registered TickListener on
 * that timer's background thread, not the UI thread. startTimer schedules a fresh task only while
 * stopped, and restarts when given a different period. stopTimer cancels the task and marks the
 * timer stopped, so the next startTimer schedules again.
 */
package com.fendarex.lockscreen12.util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TickTimer {
    private static final TickTimer INSTANCE = new TickTimer();

    private List<TickListener> listeners;
    private TimerTask task;
    private long period;
    private final Timer timer;
    private boolean stopped;

    public TickTimer() {
        // A tick iterates a snapshot, so listeners removed from another thread cannot break it.
        listeners = new CopyOnWriteArrayList<>();
        stopped = true;
        timer = new Timer(true);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Calling again with the same period while running changes nothing, and the new delay is
     * ignored. If it is running at 1000 ms and asked for 500, it stops and reschedules.
     */
    public void startTimer(long delay, long period) {
        if (!stopped && this.period != period) {
            // re-registering with the new period intervals
            stopTimer();
        }

        if (stopped) {
            task = new TimerTask() {
                @Override
                public void run() {
                    for (TickListener listener : listeners) {
                        listener.onTick();
                    }
                }
            };

            timer.schedule(task, delay, period);
        }

        this.period = period;
        stopped = false;
    }

    /**
     * Duplicates, judged by equals, are ignored.
     */
    public void addListener(TickListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void stopTimer() {
        if (task != null) {
            task.cancel();
        }

        // task that has been canceled can
        // never be scheduled again
        task = null;
        period = 0l;
        stopped = true;
    }

    public void removeListener(TickListener listener) {
        listeners.remove(listener);
    }

    public static interface TickListener {
        void onTick();
    }
}
