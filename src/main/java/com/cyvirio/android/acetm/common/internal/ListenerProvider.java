package com.cyvirio.android.acetm.common.internal;

/**
 * Supplies the PolicyListener; subclasses decide which instance is returned.
 */
public abstract class ListenerProvider {
    public abstract PolicyListener getListener();
}
