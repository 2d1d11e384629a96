/*
 * Callback with one no-argument method, called to signal that some work has finished.
 */
package com.cyvirio.android.acetm.common.internal;

public interface CompletionCallback {
    void onComplete();
}
