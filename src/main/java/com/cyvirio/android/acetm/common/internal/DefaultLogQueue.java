/*
 * Singleton that holds LogTask objects in arrival order. onEvent appends to the list and
 * cleanWaitingQueue empties it in one step. Both lock the same instance, so no task can be added
 * halfway through a flush. onStart and onStop only write debug logs.
 */
package com.cyvirio.android.acetm.common.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 첫 정책을 받기 전에 들어온 작업을 모아 두는 대기 큐. 정책이 SDK 를 활성화하면 cleanWaitingQueue 가
 * TaskQueue 로 넘기고, 아니면 버린다.
 */
public final class DefaultLogQueue implements LogQueueListener {
    private static final String TAG = "dlq";

    private final List<LogTask> waitingTasks = new ArrayList<>();

    private DefaultLogQueue() {
    }

    public static DefaultLogQueue getInstance() {
        // The holder class loads on the first call, so the instance is created once and lazily,
        // with class initialization making that thread-safe.
        return Holder.INSTANCE;
    }

    @Override   // LogQueueListener
    public void onStart() {
        SdkLog.debug(TAG, "in waiting queue");
    }

    @Override   // LogQueueListener
    public synchronized void onEvent(final LogTask logTask) {
        if (null == logTask) {
            return;
        }
        SdkLog.debug(TAG, String.format(Locale.getDefault(), "%d, 정책 수신 전이라 대기 큐에 추가합니다.", logTask.getId()));
        waitingTasks.add(logTask);
    }

    @Override   // LogQueueListener
    public void onStop() {
        SdkLog.debug(TAG, "out waiting queue");
    }

    /**
     * 대기 중인 작업을 SDK 가 활성화된 경우 TaskQueue 로 넘기고, 아니면 버린다.
     */
    public synchronized void cleanWaitingQueue() {
        // The enabled check runs once per flush, and tasks reach TaskQueue in the order they
        // arrived. The list is cleared in both cases, so a second call forwards nothing.
        if (ControlTower.checkSdkEnabled()) {
            for (LogTask task : waitingTasks) {
                TaskQueue.getInstance().onEvent(task);
            }
        } else {
            SdkLog.info(TAG, String.format(Locale.getDefault(), "disabled SDK, drop %d waiting tasks.", waitingTasks.size()));
        }
        waitingTasks.clear();
    }

    private static class Holder {
        private static final DefaultLogQueue INSTANCE = new DefaultLogQueue();
    }
}
