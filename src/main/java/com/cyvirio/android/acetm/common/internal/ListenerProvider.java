package com.cyvirio.android.acetm.common.internal;

/**
 * Supplies the LogQueueListener; subclasses decide which instance is returned.
 */
public abstract class ListenerProvider {
    public abstract LogQueueListener getListener();
}
