package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import com.cyvirio.ace.ICallbackOfACE;

import org.json.JSONObject;

/**
 * 로그 전송 공통 처리 인터페이스
 */
public interface FailedLogHandler
{
    /**
     *
     * @param source
     * @return 로거 소스별 task description
     */
    String getDescription(int source);

    /**
     * Restore failed log
     */
    void resend(final int source, final Context context, JSONObject rawJsonLog);

    /**
     * 식별자에 해당하는 옵션 설정
     */
    void setOption(int identifier, final String option);

    /**
     * 초기화
     */
    void initialize(final Context context, final ICallbackOfACE callback);

    /**
     *
     * @param context context
     * @param enabled 활성화 여부
     */
    void setEnabled(Context context, boolean enabled);
}
