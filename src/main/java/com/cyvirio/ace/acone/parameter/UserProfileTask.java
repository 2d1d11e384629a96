package com.cyvirio.ace.acone.parameter;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.HttpRequest;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.JsonHttpRequest;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.SdkLog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * 이 클래스는 최종 사용자 프로필 정보 등록 등에 관련된 작업을 위한 known Ace 작업입니다. 
 * 결과 처리를 위해 {@link ICallbackOfACE} 인터페이스의 구현이 필요합니다. 
 * {@link rte} 클래스를 상속 받았습니다.
 *
 */
public final class UserProfileTask extends rte {

    /**
     * 클래스 명의 짧은 형태
     */
    private final String logTag = "uio";

    /**
     * 사용자 식별자 저장
     */
    protected String userId;
    
    /**
     * 나이 저장
     */
    protected Integer age = 0;
    
    /**
     * 성별 저장
     */
    protected ACEPublicStaticConfig.ACEGender gender;

    /**
     * 결혼 정보 저장
     */
    protected ACEPublicStaticConfig.ACEMaritalStatus maritalStatus;
    
    /**
     * Known Ace 로그 작업 생성자입니다.
     *
     * @param logSource    로그 종류 코드
     * @param parameters   로그 작업시 필요한 매개변수들의 맵
     * @param doneCallback 로그 작업 완료 후 콜백
     */
	UserProfileTask(final int logSource, Map<String, Object> parameters, ICallbackOfACE doneCallback) {
		super(logSource, parameters, doneCallback);
		
	}

	/**
     * 요청(실행)을 하는 함수이며 작업 생성시 전달인자 params 에 값이 있을경우 처리하며, 로그 작업 요청이 Known Ace 로 구분됨을
     * 정의합니다.
     *
     * @param completionCallback context 와 logData 설정시 callback 함수로 reporting 처리
     */
    @Override
    public void sendRequest(final CompletionCallback completionCallback) {
    	// rte.sendRequest applies the site and page values and the visit times. It does not call
    	// onComplete for this class, which is why the call appears below.
    	super.sendRequest(completionCallback);
    	
    	if (params != null) {
            if (params.containsKey("userID")) {
            	userId = (String) params.get("userID");
            }
            if (params.containsKey("age")) {
            	// The default age of 0 is kept when no "age" key is present. A non-Integer value
            	// throws ClassCastException.
            	age = (Integer) params.get("age");
            }
            if (params.containsKey("gender")) {
            	gender = (ACEPublicStaticConfig.ACEGender) params.get("gender");
            }
            if (params.containsKey("maritalStatus")) {
            	maritalStatus = (ACEPublicStaticConfig.ACEMaritalStatus) params.get("maritalStatus");
            }
        }
        
        ParameterStore parameterStore = ParameterStore.getInstance();
        // The log source is stored for every task of this type, not only for source 152.
        parameterStore.setLogSource(logSource);
        
        // 프로필 값은 로그 종류 152 에서만 설정
    	if(logSource == 152) {
    		// Other sources leave any previously stored profile values in ParameterStore
    		// unchanged.
    		parameterStore.setAge(age);
    		parameterStore.setGenderEnum(gender);
    		parameterStore.setUserId(userId);
    		parameterStore.setMaritalStatusEnum(maritalStatus);
    	}
        
        SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d"
		                                                    + ", doWork result _params: %s"
		                                                    , getId(), parameterStore.toString()));
        
        // logTag is fixed to "uio", so onComplete runs whenever the callback is non-null.
        if (null != completionCallback && "uio".equalsIgnoreCase(logTag)) {
        	completionCallback.onComplete();
        } else if (null != completionCallback) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", getId(), "uio"));
        }

    }
    
    /**
     * 상위 처리 후 사용자 프로필 관련 파라미터를 초기화합니다.
     */
    @Override
    public void onProcessing() {
    	// The state and visit data are registered before the profile-related fields are cleared.
    	// rte's onCompleted and onFailed both call this method, so the clearing happens after
    	// every request, whether it succeeded or failed.
    	super.onProcessing();
    	
    	SdkLog.debug(logTag, "in doneWork()");

        ParameterStore parameterStore = ParameterStore.getInstance();
        
        parameterStore.resetAge();
        
        parameterStore.clearGender();
        
        parameterStore.clearUserId();
        
        parameterStore.resetMaritalStatus();
        
    }
    
    @Override
    public void onDequeued() {
    	
    	// The URL is built from ParameterStore when the request is sent, so it includes the
    	// profile values set in sendRequest.
    	HttpRequest req = new JsonHttpRequest();
    	
    	req.setUrlProvider(new HttpRequest.UrlProvider() {
    		
    		@Override
    		public String getUrl() {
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
    	// rte.onCompleted runs onProcessing but skips the callback for this class, so the callback
    	// is delivered only here.
    	super.onCompleted(httpResponse);
    	
    	SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", getId()));
    	
    	if (callback != null) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getId(),
                    "uio"));
            
            try {
				callback.completed(JsonResponses.buildSuccessWithResponse(logSource, String.valueOf(getId()), httpResponse));
			} catch (JSONException e) {
				e.printStackTrace();
				callback.failed(JsonResponses.failureFromThrowable(ACESdkBase.ResultCode.FailAfterRequest, e));
			}
        } else {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getId()));
        }
    	
    }
    
    /**
     * 로그 요청 수행 후 실패시 결과처리를 진행하고 콜백 합니다.
     *
     * @param throwable 로그 수행에 대한 error
     */
    @Override
    public void onFailed(Throwable throwable) {
    	// rte.onFailed logs the failure and runs onProcessing but skips the callback, so the
    	// failure is reported only here.
    	super.onFailed(throwable);
    	
    	if (callback != null) {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getId(),
                    "uio"));
            callback.failed(JsonResponses.failureFromThrowable( ACESdkBase.ResultCode.FailAfterRequest, throwable));
        } else {
            SdkLog.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getId()));
        }
    }
}
