/*
 * Ties the SDK to activity visibility. Each resume passes the resumed activity and the
 * constructor's gather flag to the failed-log handler, when one exists, then calls
 * TaskQueue.onStart. Each stop calls TaskQueue.onStop. The other lifecycle callbacks do nothing.
 */
package com.cyvirio.android.acetm.common.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyvirio.ace.common.config.ACESdkFacade;

/**
 * 화면이 보일 때 push/deep-link intent 와 (gather 이면) 자동 페이지뷰를 처리하고, 화면이 멈출 때 저장된 실패
 * 로그를 다시 전송한다.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Fixed at construction and applied again on every resume.
     */
    private final boolean gather;

    public ActivityLifecycleTracker(final boolean gather) {
        this.gather = gather;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        final FailedLogHandler failedLogHandler = ACESdkFacade.getFailedLogHandler();
        // The handler may be absent, and TaskQueue.onStart still runs on every resume either way.
        if (null != failedLogHandler) {
            failedLogHandler.setEnabled(activity, gather);
        }
        TaskQueue.getInstance().onStart();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        TaskQueue.getInstance().onStop();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
