/*
 * Runs the policy request on a single-threaded scheduled executor and repeats it with a fixed
 * delay of repeatInterval seconds. scheduleRequest first checks that the executor can accept work,
 * reporting each failure through the callback, then schedules a task that asks the facade's
 * FailedLogHandler to initialize with the given context and callback. restartRequest cancels the
 * current task and schedules again after a full interval, which is how a new interval from
 * PolicyManager takes effect. stopRepeat shuts the executor down, and nothing here creates a
 * replacement. repeatInterval and scheduledTask are static, while the executor belongs to the
 * lazily created singleton.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.ace.common.config.ACESdkFacade;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Scheduled policy */
public final class PolicyScheduler {

    /** Output log tag */
    private static final String TAG = "hpa";
    /** Scheduled executor object */
    private ScheduledThreadPoolExecutor executor;
    /** Scheduled task object */
    private static ScheduledFuture<?> scheduledTask;
    /** Repeat interval(Default: 6Hrs) */
    private static final long DEFAULT_INTERVAL = 21600L;
    /**
     * Package-private so that PolicyManager can change it. It is read only when a task is
     * scheduled, so a new value reaches the running schedule only through restartRequest.
     */
    static long repeatInterval = DEFAULT_INTERVAL;

    /** Singleton holder for PolicyScheduler */
    private static class Holder {
        // singleton
        private static final PolicyScheduler INSTANCE = new PolicyScheduler();
    }

    /** @return PolicyScheduler object */
    private static PolicyScheduler getInstance() {
        return PolicyScheduler.Holder.INSTANCE;
    }

    /**
     * create ScheduledThreadPoolExecutor
     */
    private void createExecutor() {
        // A single worker thread runs the policy task; with a fixed-delay schedule, one run always
        // ends before the next begins.
        this.executor = new ScheduledThreadPoolExecutor(1);
    }

    /** Stop policy acquisition retry */
    static void stopRepeat() {
        // After shutdown the executor object is kept rather than set to null, and only the
        // constructor ever creates one. From then on, every scheduleRequest call is rejected with
        // ExecutorWasShutdownedAtPolicy.
        if (PolicyScheduler.getInstance().executor == null) {
            RemoteLogger.logAssert(TAG, "ScheduledThreadPoolExecutor is released. Can not shutdown.");
            return;
        }

        if (PolicyScheduler.getInstance().executor.isTerminating()) {
            // Terminating policy acquisition task
            SdkLog.debug(TAG, "releasing repeat policy function.");
        } else if (!PolicyScheduler.getInstance().executor.isShutdown()) {
            // Start end processing
            SdkLog.info(TAG, "shutdown repeat policy function.");
            // Under the executor's default shutdown policy, later runs of the periodic task are
            // also cancelled. Clearing scheduledTask lets restartRequest skip cancelling a task
            // that will no longer run.
            PolicyScheduler.getInstance().executor.shutdown();
            PolicyScheduler.scheduledTask = null;
        } else if (PolicyScheduler.getInstance().executor.isShutdown()) {
            // End processing in progress
            SdkLog.debug(TAG, "shutdown repeat policy function.");
        } else if (PolicyScheduler.getInstance().executor.isTerminated()) {
            // Finished policy acquisition task
            SdkLog.debug(TAG, "terminated repeat policy function.");
        } else {
            // unknown mode
            RemoteLogger.logAssert(TAG, "failed shutdown repeat policy function.");
        }
    }

    /** call constructor */
    private PolicyScheduler() {
        // Initialize executor.
        this.createExecutor();
    }

    /**
     * Submit a policy request.
     *
     * @param context Context object
     * @param initialDelay Initial delay (seconds)
     * @param callback com.cyvirio.ace.ICallbackOfACE object
     */
    public static synchronized void scheduleRequest(final Context context,
                                                    final long initialDelay,
                                                    final ICallbackOfACE callback) {

        // check executor state
        if (PolicyScheduler.getInstance().executor == null) {
            // failed request policy
            if (callback != null) {
                // Each rejection reports its own ACESdkBase.ResultCode through the callback, when
                // one is given, and returns without scheduling anything.
                callback.failed(JsonResponses
                        .failureFromMessage(ACESdkBase.ResultCode.ExecutorNotInitAtPolicy,
                                "not init executor."));
            }
            RemoteLogger.logAssert(TAG, "ScheduledThreadPoolExecutor is released. Can not request policy.");
            return;
        }

        if (PolicyScheduler.getInstance().executor.isShutdown()) {
            // executor already have been shutdowned.
            SdkLog.debug(TAG, "already shutdown executor.");
            // failed request policy
            if (callback != null) {
                callback.failed(JsonResponses
                        .failureFromMessage(ACESdkBase.ResultCode.ExecutorWasShutdownedAtPolicy,
                                "already shutdown executor."));
            }
            return;
        }

        if (PolicyScheduler.getInstance().executor.isTerminated()) {
            // executor already have been terminated.
            SdkLog.debug(TAG, "already terminated executor.");
            // failed request policy
            if (callback != null) {
                callback.failed(JsonResponses
                        .failureFromMessage(ACESdkBase.ResultCode.ExecutorWasTerminatedAtPolicy,
                                "already terminated executor."));
            }
            return;
        }

        // executor not terminated or shutdowned.
        if (PolicyScheduler.scheduledTask != null) {
            SdkLog.info(TAG, "enabled repeat policy function.");
        }

        // send request
        PolicyScheduler.scheduledTask = PolicyScheduler.getInstance().executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkLog.info(TAG, "Start request policy.");

                    // The handler is looked up on every run rather than once at scheduling time,
                    // so a handler that becomes available later is used by the next run.
                    FailedLogHandler failedLogHandler = ACESdkFacade.getFailedLogHandler();
                    if (failedLogHandler != null) {
                        // Policy acquisition request
                        failedLogHandler.initialize(context, callback);
                    } else {
                        // Request handler is not available
                        if (callback != null) {
                            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.DoNotImplement_to_IACECommonAPI,
                                    "SDK is maybe that don't initialize."));
                        }
                    }
                } catch (Exception e) {
                    // An exception escaping run() would make the executor quietly suppress all
                    // later runs. Catching it here instead shuts the repeat down explicitly and
                    // tells the callback, if there is one.
                    RemoteLogger.logAssert(TAG,
                            new ErrorReport(e, "was occurred exception at request policy.").toString());
                    PolicyScheduler.stopRepeat();
                    // failed request policy
                    if (callback != null) {
                        callback.failed(JsonResponses
                                .failureFromMessage(ACESdkBase.ResultCode.OccurredExceptionAtPolicy,
                                        "was occurred exception at request policy."));
                    }
                }
            }
        }, initialDelay, PolicyScheduler.repeatInterval, TimeUnit.SECONDS);
    }

    /** Resubmit policy request */
    static synchronized void restartRequest(final Context context) {
        if (PolicyScheduler.getInstance().executor == null) {
            // skip restart request
            RemoteLogger.logAssert(TAG, "ScheduledThreadPoolExecutor is released. Can not request policy.");
            return;
        }

        // Cancel previous schedule
        boolean isCanceled = PolicyScheduler.scheduledTask != null
                && PolicyScheduler.scheduledTask.cancel(false);
        // cancel(false) lets a run already in progress finish, and isCanceled is false when there
        // was no task or it could not be cancelled. The new schedule uses repeatInterval as its
        // initial delay and passes no callback. Example: after Cp-Repeat-Interval "600", the next
        // request starts 600 seconds later and then 600 seconds after each run ends.
        SdkLog.debug(TAG, "Previous task canceled: " + isCanceled);

        // Submit policy request
        PolicyScheduler.scheduleRequest(context, repeatInterval, null);
    }

}
