package com.cyvirio.android.acetm.common.internal;

/**
 * SDK 활성화 여부에 따라 전송 큐를 제공한다.
 */
public final class LogQueueProvider extends ListenerProvider
{
    @Override   // ListenerProvider
    public LogQueueListener getListener()
    {
        // Checked on every call, so a change in the enabled state takes effect the next time a
        // listener is requested.
        if(ControlTower.checkSdkEnabled())
            return TaskQueue.getInstance();
        else
            return DefaultLogQueue.getInstance();
    }
}
