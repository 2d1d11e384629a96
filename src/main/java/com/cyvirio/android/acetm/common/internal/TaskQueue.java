/*
 * Process-wide send queue used as the LogQueueListener. onEvent hands each LogTask to one
 * single-thread executor, so tasks send one at a time in arrival order. The worker calls
 * sendRequest with a callback that logs and then calls onDequeued; when the executor is shut down
 * or rejects the task, the task's onFailed is called instead. onStop replays stored failed logs
 * less than a day old through the registered FailedLogHandler, and onStart only logs.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.ace.common.config.ACESdkFacade;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskQueue implements LogQueueListener
{
    private final String            tag             = "tuq";
    private final ExecutorService   executor;

    private TaskQueue()
    {
        // One worker thread serializes all sends; the executor is created once, together with the
        // singleton.
        this.executor   = Executors.newSingleThreadExecutor();
    }

    public static TaskQueue getInstance()
    {
        return TaskQueueHolder.instance;
    }

    @Override   // LogQueueListener
    public void onEvent(final LogTask task)
    {
        // A null task is ignored without any callback.
        if(null == task)
            return;

        final Runnable  runnable    = new Runnable()
        {
            @Override
            public void run()
            {
                task.sendRequest
                (
                        new CompletionCallback()
                        {
                            @Override
                            public void onComplete()
                            {
                                SdkLog.verbose
                                        (
                                                tag,
                                                String.format
                                                        (
                                                                Locale.getDefault(),
                                                                "%d, in Task runnable callback.",
                                                                task.getId()
                                                        )
                                        );

                                // onDequeued runs on the worker thread, and only when sendRequest
                                // calls onComplete.
                                task.onDequeued();
                            }
                        }
                );
            }
        };

        try
        {
            // When the executor is shut down or terminated the task is not queued; onFailed
            // instead gets an exception naming that state.
            if(!this.executor.isShutdown() && !this.executor.isTerminated())
            {
                SdkLog.debug
                    (
                            this.tag,
                            String.format
                                (
                                        Locale.getDefault(),
                            "%d, 전송큐에 Task 를 추가합니다.",
                                        task.getId()
                                )
                    );

                SdkLog.debug
                    (
                            this.tag,
                            String.format
                                (
                                        Locale.getDefault(),
                                        "%d, desc: %s, create time: %s",
                                        task.getId(),
                                        task.getDescription(),
                                        task.getCreateTimeString()
                                )
                    );

                // submit queues the runnable behind any earlier tasks.
                this.executor.submit(runnable);
            }
            else if(this.executor.isShutdown())
                task.onFailed(new Exception("executorService is shutdowned."));
            else if(this.executor.isTerminated())
                task.onFailed(new Exception("executorService is terminated."));
        }
        catch (RejectedExecutionException ex)
        {
            // submit can still reject if the executor shuts down between the check and the call;
            // the task learns of it through onFailed.
            task.onFailed(ex);
        }
        catch (NullPointerException ex)
        {
            task.onFailed(ex);
        }
    }


    @Override   // LogQueueListener
    public void onStart()
    {
        SdkLog.debug(this.tag, "in dequeue");
    }


    /**
     * 저장된 실패 로그 중 하루가 지나지 않은 로그를 다시 전송한다.
     */
    @Override
    public void onStop()
    {
        SdkLog.debug(tag, "In process failed log.");

        final Context   context = ACESdkFacade.getContext();

        // Without a context nothing is loaded and the stored logs are left as they are.
        if(null == context)
            return;

        final JSONArray sourceLogs  = FailedLogStore.load(context);
        if(null == sourceLogs || sourceLogs.length() == 0)
        {
            SdkLog.debug(tag, "not found failed log.");
            return;
        }

        Date            applicationRunDate  = new Date(System.currentTimeMillis());
        long            maxAgeDays          = 1;
        FailedLogHandler       failedLogImplementation    = ACESdkFacade.getFailedLogHandler();

        // Without a handler the store is not cleared, so the logs remain for a later onStop.
        if(null != failedLogImplementation)
        {
            SdkLog.info(tag, "Start process failed log.");

            // The store is emptied before replaying, so each loaded entry is handled once in this
            // pass; entries skipped for age, or whose processing throws, are not written back
            // here.
            FailedLogStore.save(context, new JSONArray());

            for(int i = 0; i < sourceLogs.length(); i++)
            {
                JSONObject  failData    = sourceLogs.optJSONObject(i);

                // Array slots that are not JSON objects are skipped.
                if(null == failData)
                    continue;   // for

                try
                {
                    SdkLog.debug
                    (
                            this.tag,
                            String.format
                            (
                                    Locale.getDefault(),
                                    "%d::%s",
                                    i,
                                    failData.toString(2)
                            )
                    );

                    if(failData.has("createTime"))
                    {
                        Date    createDate = new Date(failData.getLong("createTime"));

                        //  일 단위
                        long    period  = (applicationRunDate.getTime()-createDate.getTime()) / ACESdkBase.NumericLimits.ONE_DAY_MILLIS;

                        // The integer division gives whole days: with ONE_DAY_MILLIS at
                        // 86,400,000, a log 20 hours old gives 0 and is resent, while one 30 hours
                        // old gives 1 and is dropped; a createTime in the future gives a negative
                        // period and is resent.
                        if(period < maxAgeDays)
                            failedLogImplementation.resend(ACESdkBase.RequestCodes.CODE_FAILED_LOG_SEND, context, failData);
                    }
                    else
                        failedLogImplementation.resend(ACESdkBase.RequestCodes.CODE_FAILED_LOG_SEND, context, failData);
                }
                catch (JSONException ex)
                {
                    // A JSONException from toString(2) or getLong is logged and the loop moves on
                    // to the next entry.
                    RemoteLogger.logAssert
                            (
                                    this.tag,
                                    new ErrorReport(ex, "was occur exception on processing failed log.").toString()
                            );
                }
            }
        }
        else
            SdkLog.warn(tag, "failed not implementation common API.");
    }


    /**
     * Lazy-initialized singleton holder.
     */
    private static class TaskQueueHolder
    {
        /**
         * Created on the first getInstance call, which also creates the executor.
         */
        private static final TaskQueue instance = new TaskQueue();
    }
}
