/*
 * Base for queued log-send tasks. The constructor stamps a wall-clock creation date and a
 * System.nanoTime reading that serves as the task id. toJson turns the task into a log object
 * carrying the API key, the user agent and the shared RequestContext's cookie and params.
 * sendRequest writes the task's log source into that shared context and commits it, while the
 * lifecycle hooks here do nothing beyond debug logging.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.ace.common.config.ACESdkFacade;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전송 작업 구현체의 기반 타입
 */
public class LogTask
{
	private final String		tag			= "wie";

	/** 로거 소스 */
	protected final int			logSource;

	/** 로그 만들어진 생성 시점 */
	protected Date		        createDate;

	/** 시작 타임스탬프, 나노 */
	protected final long		startNanos;

	protected boolean			finished;

	/**
	 * 작업 결과를 받을 콜백. null 일 수 있다.
	 */
	protected ICallbackOfACE      callback;


	/**
	 *
	 * @param logSource 로거 소스
	 */
	protected LogTask(int logSource)
	{
		this.logSource	= logSource;
		// nanoTime is a monotonic reading, not a date, so the id can only be compared within one
		// process run.
		this.startNanos	= System.nanoTime();

        this.createDate = new Date();
		this.callback	= null;
	}

	/**
	 *
	 * @param logSource catched log source identifier
	 * @param callback
	 *            작업 결과를 받을 콜백, null 여부 체크 필수:
	 */
	protected LogTask(int logSource, ICallbackOfACE callback)
	{
		this(logSource);

		// -- 콜백 대기
		this.callback = callback;
	}


	protected Date getCreateDate()
    {
        return this.createDate;
    }

    public long getId()
	{
		return this.startNanos;
	}

    public String getCreateTimeString()
    {
        return DateFormatter.formatDateTime(this.getCreateDate());
    }

	/**
	 *
	 * @return case by LogTask classes
	 */
	public String getDescription()
	{
		String  description     = "";
		// The description comes from the FailedLogHandler registered with ACESdkFacade, keyed by
		// logSource; with no handler it stays empty.
		FailedLogHandler   failedLogHandler      = ACESdkFacade.getFailedLogHandler();

		if(null != failedLogHandler)
			description = failedLogHandler.getDescription(this.logSource);

        return description;
	}


    public JSONObject toJson()
        throws JSONException
    {
        JSONObject      json            = new JSONObject();

        json.put("logType", "log");
        // createTime is epoch milliseconds; TaskQueue.onStop reads this key back to age stored
        // failed logs.
        json.put("createTime", this.getCreateDate().getTime());

        {
            JSONObject      request         = new JSONObject();
            {
                request.put("X-AceAPI-Key", ACESdkFacade.getKey());

                String      userAgent   = ACESdkBase.USER_AGENT;
                if(null != userAgent)
                    request.put("User-Agent", userAgent);
            }

            // Cookie and params are added only when a shared RequestContext exists; an exception
            // from getParams propagates to the caller.
            RequestContext              state           = ACESdkFacade.getState();
            if(null != state)
            {
                String      cookie   = state.getCookie();
                if(!TextUtils.isEmpty(cookie))
                    request.put("cookie", cookie);
                json.put("params", state.getParams());
            }

            json.put("request", request);
        }

        return json;
    }


	/**
	 * 전송 요청. 현재 상태에 로거 소스를 설정하고 반영한다.
	 *
	 * @param cb
	 */
	public void sendRequest(final CompletionCallback cb)
	{
        RequestContext state   = ACESdkFacade.getState();
        if(null != state)
        {
            // The shared context is changed in place, so the source and commit apply to the same
            // RequestContext that other code reads; without one the call does nothing.
            state.setSource(this.logSource);
            state.commit();
        }
	}


	/**
	 *
	 */
	public void finish()
	{
		this.finished	= true;
	}


	public final boolean isFinished()
	{
		return this.finished;
	}


	/**
	 *
	 * @param response
	 */
	public void onCompleted(final HttpResponse response)
	{
		SdkLog.debug(tag, "in completed()");
	}


	/**
	 * 전송 큐에서 작업 완료 후 호출 됨.
	 */
	public void onDequeued()
	{
	}

	/**
	 *
	 * @param throwable
	 */
	public void onFailed(final Throwable throwable)
	{
		SdkLog.debug(tag, "in failed()");

		// The message and cause are logged with the task id only when a throwable is given.
		if(null != throwable)
		{
			SdkLog.debug
			(
					tag,
					String.format(Locale.getDefault(), "%d, throwable.getMessage(): %s", this.getId(), throwable.getMessage())
			);
			SdkLog.debug
			(
					tag,
					String.format(Locale.getDefault(), "%d, throwable.getCause(): %s", this.getId(), throwable.getCause())
			);
		}
	}


	public void onProcessing()
	{
	}
}
