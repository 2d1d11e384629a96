package com.cyvirio.ace.acone.parameter;

import android.content.Context;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.FailedLogStore;
import com.cyvirio.android.acetm.common.internal.HttpRequest;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.JsonHttpRequest;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.LogTask;
import com.cyvirio.android.acetm.common.internal.RemoteLogger;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.SdkLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그를 담당하는 known Ace 작업입니다. 로그 결과 처리를 위해 {@link ICallbackOfACE} 인터페이스의 구현이 필요합니다.
 *
 */
public class rte extends LogTask {

    /**
     * 클래스 명의 짧은 형태 (getClass().getSimpleName() 과 비교됨)
     */
    private final String logTag = "rte";

    /**
     * 호출 작업시 전달인자 값 저장
     */
    protected ConcurrentHashMap<String, Object> params;

    /**
     * 호출 작업시 전달인자 context 값 저장
     */
    protected Context context;

    /**
     * timestamp visitor 파라미터
     */
    protected TimestampStore stateData;

    /**
     * general visitor 파라미터
     */
    protected VisitParameters visitorData;

    /**
     * Known Ace 로그 작업 생성자입니다.
     *
     * @param logSource    로그 종류 코드
     * @param parameters   로그 작업시 필요한 매개변수들의 맵
     * @param doneCallback 로그 작업 완료 후 콜백
     */
    rte(final int logSource, Map<String, Object> parameters,
             ICallbackOfACE doneCallback) {
        super(logSource, doneCallback);

        // A null parameters map leaves params null, and sendRequest then skips context and
        // pageName.
        if (parameters != null) {
            params = new ConcurrentHashMap<String, Object>();
            params.putAll(parameters);
        }
    }

    /**
     * 요청(실행)을 하는 함수이며 작업 생성시 전달인자 params 에 값이 있을경우 처리하며, 로그에 대한 부가정보를 업데이트합니다.
     *
     * @param completionCallback context 와 logData 설정시 callback 함수로 reporting 처리
     */
    @Override
    public void sendRequest(final CompletionCallback completionCallback) {
        super.sendRequest(completionCallback);

        String pageName = null;
        if (params != null) {
            if (params.containsKey("context")) {
                context = (Context) params.get("context");
            }
            if (params.containsKey("pageName")) {
                pageName = (String) params.get("pageName");
            }
        }

        // ParameterStore is a shared singleton, so the values set here stay in place for any task
        // that builds a URL from it later.
        ParameterStore parameterStore = ParameterStore.getInstance();

        parameterStore.setTrafficPlatform("site");
        // The page name is null when no pageName parameter was given.
        parameterStore.setPageName(pageName);

        // 방문 처리
        parameterStore.logVisitTime();
        // The visit time is logged before the visitor data is updated. getVisitorData creates the
        // visitor object on first use, so it always exists after this call.
        parameterStore.updateVisitTime(getVisitorData());

        SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getId(),
                parameterStore.toString()));

        // The completion callback fires only when the runtime class is rte itself. Subclasses only
        // log their class name here, so they must call onComplete themselves.
        if (null != completionCallback && this.getClass().getSimpleName().equalsIgnoreCase(logTag) ) {
            // doWork 처리 완료 시 호출
        	completionCallback.onComplete();
        } else if (null != completionCallback) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", getId(),
                    this.getClass().getSimpleName()));
        }
    }

    /**
     * 상태 정보와 방문 정보를 갱신 대상으로 등록합니다.
     */
    @Override
    public void onProcessing() {
        ParameterStore parameterStore = ParameterStore.getInstance();
    	
    	SdkLog.debug(logTag, "in doneWork()");

        Map<String, Object> stateMap = new HashMap<String, Object>();

        // Entries are added only for objects that already exist. The guards stop the getters from
        // creating new ones here.
        if(null != stateData) {
        	stateMap.put("ac1_willUpdateSt", getStateData());
        }
        
        if(null != visitorData) {
        	stateMap.put("ac1_willUpdateVt", getVisitorData());
        }
        
        parameterStore.putObjects(stateMap);
    }

    /**
     * The object is created from the session state on the first call and then reused for the life
     * of the task.
     */
    protected TimestampStore getStateData() {
        if (null == stateData) {
            AceParameters aceParam = AceParameters.getInstance();
            stateData = new TimestampStore(aceParam.getSessionState());
        }
        return stateData;
    }

    protected VisitParameters getVisitorData() {
        if (null == visitorData) {
            AceParameters aceParam = AceParameters.getInstance();
            visitorData = new VisitParameters(aceParam.getVisitState());
        }
        return visitorData;
    }

    /**
     * 로그 요청전 로그 데이터를 준비하는 함수입니다.
     */
    @Override
    public void onDequeued() {
        super.onDequeued();

        HttpRequest req = new JsonHttpRequest();

        req.setUrlProvider(new HttpRequest.UrlProvider() {
            @Override
            public String getUrl() {
                // The URL is built from the shared ParameterStore state at the time the request is
                // sent, not at the time the task was created.
                return ParameterStore.getInstance().buildUrl("GET");
            }
        });

        req.request(new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse resp) {
                onCompleted(resp);
            }

            @Override
            public void onError(Throwable e) {
                onFailed(e);
            }
        });
    }

    /**
     * 로그 요청 수행 후 성공시 결과처리를 진행하고 콜백 합니다.
     *
     * @param httpResponse 로그 수행에 대한 reponse
     */
    @Override
    public void onCompleted(HttpResponse httpResponse) {
        super.onCompleted(httpResponse);

        SdkLog.debug(logTag, "in completed()");

        if (httpResponse != null) {
            SdkLog.debug(logTag, httpResponse.toString());
        }

        // 상태 정보 및 방문 정보 변경
        onProcessing();

        SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", getId()));

        // The same class-name check as in sendRequest applies here. Subclasses must deliver their
        // own success callback.
        if (null != callback && this.getClass().getSimpleName().equalsIgnoreCase(logTag)) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getId(),
                    this.getClass().getSimpleName()));

            try {
                callback.completed(JsonResponses.buildSuccessWithResponse(logSource, String.valueOf(getId()), httpResponse));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
            }
        } else if (null != callback) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", getId(),
                    this.getClass().getSimpleName()));
        }
    }

    /**
     * 로그 요청 수행 후 실패시 결과처리를 진행하고 콜백 합니다.
     *
     * @param throwable 로그 수행에 대한 error
     */
    @Override
    public void onFailed(Throwable throwable) {
        super.onFailed(throwable);

        SdkLog.debug(logTag, "in failed()");

        try {
            JSONObject json = toJson();

            // State and visit updates are registered even when the request failed.
            onProcessing();

            // A fresh toJson() object is built on every failure, so the count does not carry over
            // from one failure to the next.
            int failedCount = json.has("failedCount") ? json.getInt("failedCount") + 1 : 1;

            json.put("failedCount", failedCount);

            if (throwable != null) {
                JSONObject errObject = new JSONObject();
                errObject.put("stackTrace", throwable.getMessage());
                errObject.put("cause", throwable.getCause());

                json.put("throwable", errObject);
            }

            RemoteLogger.logVerbose(logTag, json.toString());
            FailedLogStore.append(json);

            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, failed: %s", getId(), json.toString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Subclasses skip this callback and must report failure themselves.
        if (null != callback && this.getClass().getSimpleName().equalsIgnoreCase(logTag)) {
        	SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getId(),
                    this.getClass().getSimpleName()));
            callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, throwable));
        } else if (null != callback){
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", getId(),
                    this.getClass().getSimpleName()));
        }
    }
}
