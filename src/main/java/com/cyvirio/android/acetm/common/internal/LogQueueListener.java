/*
 * Receives LogTask objects; DefaultLogQueue implements it to hold tasks that arrive before the
 * policy.
 */
package com.cyvirio.android.acetm.common.internal;

/**
 * Lifecycle hooks: onStart, onEvent for each LogTask, then onStop.
 */
public interface LogQueueListener {
    void onStart();

    void onEvent(final LogTask logTask);

    void onStop();
}
