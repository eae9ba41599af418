package com.google.firebase.perf.metrics;

import android.os.SystemClock;

/**
 * Stand-in for Firebase Performance's trace: a named stopwatch.
 */
public class Trace {

    private final String name;
    private long startedAt = -1;
    private long duration = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Keeps the duration only in this object; Firebase's stop also reports the trace.
     */
    public void stop() {
        if (startedAt >= 0 && duration < 0) {
            duration = SystemClock.elapsedRealtime() - startedAt;
        }
    }
}
