package com.cyvirio.ace;

import org.json.JSONObject;

/**
 * SDK 작업 결과를 받는 콜백.
 */
public interface ICallbackOfACE {
    /**
     * 작업 성공.
     *
     * @param result JsonResponses 가 만든 성공 결과
     */
    void completed(JSONObject result);

    /**
     * 작업 실패.
     *
     * @param result JsonResponses 가 만든 실패 결과
     */
    void failed(JSONObject result);
}
