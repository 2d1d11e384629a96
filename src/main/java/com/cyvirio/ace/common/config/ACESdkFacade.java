package com.cyvirio.ace.common.config;

import android.content.Context;

import com.cyvirio.ace.AceConfiguration;
import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.android.acetm.common.internal.AceConfigImpl;
import com.cyvirio.android.acetm.common.internal.ActivityLifecycleTracker;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.ControlTower;
import com.cyvirio.android.acetm.common.internal.FailedLogHandler;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.ListenerProvider;
import com.cyvirio.android.acetm.common.internal.PolicyScheduler;
import com.cyvirio.android.acetm.common.internal.RequestContext;
import com.cyvirio.android.acetm.common.internal.SdkLog;
import com.cyvirio.android.acetm.common.internal.StringUtils;

public final class ACESdkFacade {
  private static final String TAG = "nkl";

  /**
   * 문자 인코딩.
   */
  public static final String CHARSET_NAME = "UTF-8";

  /**
   * 전역적으로 사용될 플랫폼.
   */
  private static int platform = 0;

  /**
   * 전역적으로 사용될 sdk 참조.
   */
  private static ACESdkBase sdk = null;


  /**
   * SDK 모든 기능을 사용하기 위해 제일 먼저 호출해야 하는 메소드.
   * 만약 아래 메소드가 정상적으로 초기화가 되지 않는다면 모든 기능을 사용할 수 없음.
   *
   * @param configuration AceConfiguration 설정값.
   * @param callback 설정값이 성공적으로 설정되었는지에 대한 response.
   */
  public static synchronized void initialize(final AceConfiguration configuration, final ICallbackOfACE callback) {
    // sdk가 이미 초기화된 경우
    if (null != sdk) {
      SdkLog.info(TAG, "Already set to '" + getKey() + "'.");

      if (null != callback) {
        callback.failed(com.cyvirio.android.acetm.common.internal.JsonResponses.failureFromMessage(ACESdkBase.ResultCode.AlreadyInitialized, "Already set to '" + getKey() + "'."));
      }

      return;
    }

    // 사용자가 설정한 debug mode 값 반영
    if (configuration.getDebug() == false) {
      // The level is set before the log lines below, so the version and configuration lines appear
      // only in debug mode.
      SdkLog.setLevel(android.util.Log.ERROR);
    } else {
      SdkLog.setLevel(android.util.Log.INFO);
    }

    // SDK 버전정보 Log 출력
    SdkLog.info(TAG, "Analytics SDK version: " + ACESdkBase.DefaultValues.SDK_VERSION);

    // 설정값 Log 출력
    SdkLog.info(TAG, "AceConfiguration information: " + configuration.toString());

    // 설정값이 올바르지 않은 경우
    if (false == isConfigValid(configuration)) {
      SdkLog.info(TAG, "Initialization SDK failed.");

      if (null != callback) {
        callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.NeedToCheckAceConfiguration, "Please check the 'configuration'."));
      }

      return;
    }

    // This runs after the configuration check, so a failed initialization registers no tracker
    // and a retry does not add a second one.
    configuration.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(configuration
            .getGather()));

    // platform 설정
    setPlatform(configuration.getPlatform());

    // platform 이 0 인 경우에만 SDK 생성
    if (ACESdkFacade.getPlatform() == 0) {
      sdk = new AceConfigImpl();
    }


    // SDK 시작
    sdk.start(configuration, new CompletionCallback() {
      @Override
      public void onComplete() {
        // The caller's callback goes to the scheduled policy request instead of being called here.
        // Success is therefore reported only after start() completes and that request is handled.
        PolicyScheduler.scheduleRequest(configuration.getApplication(), 0L, callback);
      }
    });
  }

  /**
   * Context를 돌려받는다.
   *
   * @return Context
   */
  public static Context getContext() {
    if (null != sdk) {
      return sdk.getContext();
    }
    return null;
  }

  /**
   * ControlTower 를 돌려받는다.
   *
   * @return ControlTower
   */
  public static ControlTower getControlTower() {
    // The facade guards only against sdk being null. After start, the base getter still throws
    // RuntimeException while its field is unset.
    if (null != sdk) {
      return sdk.getControlTower();
    }
    return null;
  }

  /**
   * PrivacyPolicy Enabled 설정된 값 돌려받는다.
   *
   * @return boolean
   */
  public static boolean isPrivacyPolicyEnabled() {
    if (null != sdk) {
      return sdk.isPrivacyPolicyEnabled();
    }
    return false;
  }

  /**
   * key 를 돌려받는다.
   *
   * @return String
   */
  public static String getKey() {
    if (null != sdk) {
      return sdk.getKey();
    }
    return ACESdkBase.DefaultValues.EMPTY_STRING;
  }

  /**
   * 상태값객체를 돌려받는다.
   *
   * @return RequestContext
   */
  public static RequestContext getState() {
    if (null != sdk) {
      return sdk.getState();
    }
    return null;
  }

  /**
   * platform 설정 메소드
   *
   * @param value 플랫폼 값
   */
  private static void setPlatform(int value) {
    platform = value;
  }

  /**
   * platform 을 가져오기 위한 메소드.
   *
   * @return 플랫폼 값
   */
  public static int getPlatform() {
    return platform;
  }

  /**
   * 플랫폼 이름을 돌려받는다.
   *
   * @return String
   */
  public static String getPlatformName() {
    // Only platform 0 maps to a name, so any other stored value yields "unknown".
    return getPlatform() == 0 ? "ACOne" : "unknown";
  }

  /**
   * ListenerProvider 를 돌려받는다.
   *
   * @return ListenerProvider
   */
  public static ListenerProvider getListenerProvider() {
    if (null != sdk) {
      return sdk.getListenerProvider();
    }
    return null;
  }

  /**
   * 디버그를 돌려받는다.
   *
   * @return boolean값
   */
  public static boolean isDebug() {
    if (null != sdk) {
      return sdk.isDebug();
    }
    return false;
  }

  /**
   * SDK Gather 설정인지 알려주는 메소드.
   *
   * @return boolean값
   */
  public static boolean isGather() {
    if (null != sdk) {
      return sdk.isGather();
    }
    return false;
  }

  /**
   * 주어진 Configuration으로 SDK를 초기화할 수 있는지를 알려주는 메소드.
   *
   * @param configuration AceConfiguration 설정값.
   * @return 초기화 가능 유무
   */
  private static boolean isConfigValid(AceConfiguration configuration) {

    // 설정값 중 key가 비어 있는 경우 sdk 초기화 불가능
    if (configuration.getKey().isEmpty()) {
      return false;
    }

    // 설정값 중 key 형식이 맞지 않는 경우 sdk 초기화 불가능
    if (!StringUtils.isValidKey(configuration.getKey())) {
      return false;
    }

    return true;
  }

  /**
   * FailedLogHandler를 돌려받는다.
   *
   * @return FailedLogHandler
   */
  public static FailedLogHandler getFailedLogHandler() {
    if (null != sdk) {
      return sdk.getFailedLogHandler();
    }
    return null;
  }
}
