package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Stand-in for Firebase Performance Monitoring, which no registry serves: hands out traces that
 * measure their own duration and send nothing.
 */
public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
