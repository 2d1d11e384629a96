package com.cyvirio.ace.common.config;

import android.content.Context;

import com.cyvirio.ace.AceConfiguration;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.ControlTower;
import com.cyvirio.android.acetm.common.internal.FailedLogHandler;
import com.cyvirio.android.acetm.common.internal.ListenerProvider;
import com.cyvirio.android.acetm.common.internal.RequestContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This is the base for the running SDK instance. Subclasses are expected to fill the protected
 * fields in start(), and the concrete getters below throw RuntimeException while their field is
 * still null.
 */
public abstract class ACESdkBase {
  private static final String TAG = "rlk";

  /**
   * This is read once at class load. It is an empty string when the http.agent property is unset.
   */
  public static final String USER_AGENT = System.getProperty("http.agent", "");

  protected Context context;
  protected ControlTower controlTower;
  protected boolean debug;
  protected com.cyvirio.android.acetm.common.internal.ListenerProvider listenerProvider;
  protected String key;
  protected boolean enabled;
  protected FailedLogHandler failedLogHandler;
  protected RequestContext state;

  /**
   * Tracker 시작.
   *
   * @param configuration the configuration
   * @param callback the completion callback
   */
  public abstract void start(AceConfiguration configuration, CompletionCallback callback);

  /**
   * FailedLogHandler 돌려받는다.
   *
   * @return FailedLogHandler
   * @throws RuntimeException 값이 설정되지 않은 경우
   */
  public FailedLogHandler getFailedLogHandler() {
    // This throws instead of returning null, so callers cannot use a null check to detect an unset
    // field.
    if (null == failedLogHandler) {
      throw new RuntimeException("Stub!");
    }

    return failedLogHandler;
  }

  /**
   * ControlTower 돌려받는다.
   *
   * @return ControlTower
   * @throws RuntimeException 값이 설정되지 않은 경우
   */
  public ControlTower getControlTower() {
    if (null == controlTower) {
      throw new RuntimeException("Stub!");
    }

    return controlTower;
  }

  /**
   * Request Code 에 해당하는 이름을 돌려받는다.
   *
   * @param identifier Request Code
   * @return 이름, 알 수 없는 코드이면 null
   */
  public static String getRequestCodeName(int identifier) {
    // Case labels need compile-time constants, so every RequestCodes value must stay distinct or
    // this will not compile. CODE_UNKNOWN returns "Unknown", while any unlisted code returns null,
    // and callers must handle that null.
    switch (identifier) {
      case RequestCodes.CODE_UNKNOWN:
        return "Unknown";
      case RequestCodes.CODE_POLICY:
        return "POLICY";
      case RequestCodes.CODE_PV_WITH_PARAMETERS:
        return "PvWithParameters";
      case RequestCodes.CODE_ON_PAGE_FINISHED:
        return "onPageFinished";
      case RequestCodes.CODE_FAILED_LOG_SEND:
        return "FailedLogSend";
      case RequestCodes.CODE_SCRIPT_REQUEST_TASK:
        return "ScriptRequestTask";
      case RequestCodes.CODE_DEEP_LINK_AT_START_APP:
        return "DeepLinkAtStartApp";
      case RequestCodes.CODE_DEEP_LINK_AT_RUNNING_APP:
        return "DeepLinkAtRunningApp";
      case RequestCodes.CODE_PUSH_AT_START_APP:
        return "PushAtStartApp";
      case RequestCodes.CODE_PUSH_AT_RUNNING_APP:
        return "PushAtRunningApp";
      case RequestCodes.CODE_INSTALL_REFERRER:
        return "InstallReferrer";
      case RequestCodes.CODE_SEND_BY_HYBRID_API:
        return "SendByHybridAPI";
      case RequestCodes.CODE_PLUGIN_GET_PV_PARAMETERS:
        return "PluginGetPVParameters";
      default:
        return null;
    }
  }

  /**
   * Context 돌려받는다.
   *
   * @return Context
   */
  public abstract Context getContext();

  /**
   * Debug Flag 돌려받는다.
   *
   * @return boolean
   */
  public abstract boolean isDebug();

  /**
   * Key 돌려받는다.
   *
   * @return String
   */
  public abstract String getKey();

  /**
   * State 돌려받는다.
   *
   * @return RequestContext
   * @throws RuntimeException 값이 설정되지 않은 경우
   */
  public RequestContext getState () {
    if (null == state) {
      throw new RuntimeException("Stub!");
    }

    return state;
  }

  /**
   * ListenerProvider 돌려받는다.
   *
   * @return ListenerProvider
   * @throws RuntimeException 값이 설정되지 않은 경우
   */
  public ListenerProvider getListenerProvider () {
    if (null == listenerProvider) {
      throw new RuntimeException("Stub!");
    }

    return listenerProvider;
  }

  /**
   * PrivacyPolicy Enabled 설정된 값 돌려받는다.
   *
   * @return  정책설정 유무
   */
  public abstract boolean isPrivacyPolicyEnabled ();

  /**
   * Gather 설정을 돌려줌
   *
   * @return  Gather 유무
   */
  public abstract boolean isGather ();

  // Result Code
  public enum ResultCode {
    //성공
    Success(200),

    //이미 초기화 되어 있음
    AlreadyInitialized(1000),

    //정책 확인을 하는 쓰레드를 초기화 할 수 없음
    ExecutorNotInitAtPolicy(1001),

    //정책 확인을 하기 위해 사용하는 쓰레드가 중지됨
    ExecutorWasShutdownedAtPolicy(1002),

    //정책 확인을 하기 위해 사용하는 쓰레드가 파괴됨
    ExecutorWasTerminatedAtPolicy(1003),

    //정책 확인을 하는 도중 에러가 발생함
    OccurredExceptionAtPolicy(1004),

    //정책 확인을 하기 위해 통신을 한 후 실패 코드를 돌려 받음
    FailAfterRequest(1005),

    //IACEParameterUtil 사용 하지 않음
    DoNotImplement_to_IACEParameterUtil(1006),

    //사용등록 되어 있지 않은 메소드를 호출함
    DoNotFindMethod(1007),

    //SDK 버전 조회 안됨
    DoNotGetSDKVersion(1008),

    //ACEService 사용 하지 않음
    NeedToCheckService(1009),

    //ACEConfig 설정 셋팅 되어 있지 않음
    NeedToCheckAceConfiguration(1010),

    //IACECommonAPI 사용 하지 않음
    DoNotImplement_to_IACECommonAPI(1011),

    //SDK 정상동작 하지 않거나 API를 사용하지 않음
    DisableSDKOrDoNotImplementAPI(1012),

    //QueueManagerFactory 정상 초기화 되지 않음
    GetQueueManagerFactoryIsNull(1013),

    //특정 키워드를 찾을 수 없음
    DoNotFindKeyword(1014),

    //Params이 NULL임
    ParamsIsNull(1015),

    //ProductParam NULL임
    ProductParamIsNull(1016),

    //FailedLog 객체가 NULL임
    FailLogObjectIsNull(1017),

    //Params에 꼭 필요한 KEY가 없음
    NotContainParamsKey(1018),

    //인터넷이 끊어져 있음
    NotConnectToTheInternet(1019),

    //URL 파라미터가 NULL임
    URLParamIsNull(1020),

    //Response 파라미터가 NULL임
    ResponseParamIsNull(1021),

    //Response 해더를 MAP타입으로 변환 실패함
    FailResponseHeaderToMapType(1022),

    //딥링크와 푸시가 동시에 들어옴 둘 중 하나만 사용 할 수 있음
    NeitherDeeplinkAndPush(1023);

    //============================================================================================//

    private int code = 0;

    /**
     * The field initializer of 0 is always replaced here, so every constant has the code passed
     * in. Success is 200 and the errors run from 1000 to 1023, and new codes must not reuse one of
     * them.
     */
    ResultCode(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
  }

  // HTTP Method
  @Retention(RetentionPolicy.SOURCE)
  public @interface HttpMethods {
    String METHOD_GET = "GET";
    String METHOD_POST = "POST";
  }

  // HTTP Header Name
  @Retention(RetentionPolicy.SOURCE)
  public @interface HttpHeaderNames {
    String HEADER_CONTENT_TYPE = "Content-Type";
    String CONTENT_TYPE_JSON = "application/json";
    String HEADER_USER_AGENT = "User-Agent";
    String HEADER_API_KEY = "X-AceAPI-Key";
    /**
     * HTTP header names are case-insensitive, so the lowercase spelling matches "Cookie".
     */
    String HEADER_COOKIE = "cookie";
    String COOKIE_NAME_UAC = "GsCK_UAC";
    String HEADER_SET_COOKIE = "Set-Cookie";
    /**
     * This has the same text as COOKIE_NAME_UAC, CookieNames.COOKIE_UAC and
     * FailedLogKeys.KEY_COOKIE_UAC. Each is a separate constant, so renaming the cookie means
     * changing all four.
     */
    String COOKIE_NAME_UAC_ALT = "GsCK_UAC";
  }

  // URL Scheme
  @Retention(RetentionPolicy.SOURCE)
  public @interface UrlSchemes {
    String SCHEME_HTTP = "http";
    String SCHEME_HTTPS = "https";
  }

  // Cookie Names
  @Retention(RetentionPolicy.SOURCE)
  public @interface CookieNames {
    String COOKIE_UAC = "GsCK_UAC";
  }

  // Failed Log Keys
  @Retention(RetentionPolicy.SOURCE)
  public @interface FailedLogKeys {
    String KEY_REQUEST = "request";
    String KEY_PARAMS = "params";
    String KEY_URL = "url";
    /**
     * This has the same text as HttpHeaderNames.HEADER_API_KEY, and the two must change together.
     */
    String KEY_API_KEY_HEADER = "X-AceAPI-Key";
    String KEY_METHOD = "method";
    String KEY_CREATE_TIME = "createTime";
    String KEY_FAILED_COUNT = "failedCount";
    String KEY_THROWABLE = "throwable";
    String KEY_CAUSE = "cause";
    String KEY_STACK_TRACE = "stackTrace";
    String KEY_LOG_TYPE = "logType";
    String KEY_TASK_HASH = "taskHash";
    String KEY_COOKIE_UAC = "GsCK_UAC";
    String KEY_COOKIE = "cookie";
    String KEY_USER_AGENT = "User-Agent";
  }

  // Adid Keys
  @Retention(RetentionPolicy.SOURCE)
  public @interface AdKeys {
    String KEY_IS_AD_TRACKING_ENABLED = "isAdTrackingEnabled";
    String KEY_AD_ID = "adid";
    String KEY_FAIL_MESSAGE = "failMessage";
  }

  // State Keys
  @Retention(RetentionPolicy.SOURCE)
  public @interface StateKeys {
    String KEY_INTERNAL = "internal";

    String KEY_CONFIGURATION = "configuration";
    String KEY_STATUSES = "statuses";
    String KEY_VERSIONS = "versions";

    // Configuration Keys
    String KEY_KEY = "key";
    String KEY_PLATFORM = "platform";
    String KEY_IS_DEBUG = "isDebug";
    String KEY_IS_PRIVACY_POLICY = "isEnablePrivacyPolicy";
    String KEY_IS_SDK_ENABLED = "isSDKEnabled";
    String KEY_IS_GATHER = "isGather";

    // Statuses Keys
    String KEY_IS_COMPLETE_POLICY = "isCompletePolicy";
    String KEY_IS_FORCE_STOP = "isForceStop";
    String KEY_IS_INSTALL_REFERRER_WAIT_DONE = "isInstallReferrerWaitDone";
    String KEY_IS_CONNECT = "isConnect";

    // Versions Keys
    String KEY_CONTROL_TOWER = "controlTower";
  }

  // Log Field Names
  @Retention(RetentionPolicy.SOURCE)
  public @interface LogFieldNames {
    String FIELD_LOG_TYPE = "logType";
    String FIELD_LOG_SOURCE = "logSource";
    String FIELD_LOG_VERSION = "logVersion";
    String FIELD_PROJECT_NAME = "projectName";
    String FIELD_PROJECT_VERSION = "projectVersion";
    String FIELD_DOMAIN = "txtDomain";
    String FIELD_PLATFORM = "txtPlatform";
    String FIELD_APP_NAME = "txtAppName";
    String FIELD_APP_VERSION = "txtAppVersion";
    String FIELD_HOST = "host";
    String FIELD_BODY = "body";
    String FIELD_STACKTRACE = "txtStacktrace";
  }

  // Log Level Names
  @Retention(RetentionPolicy.SOURCE)
  public @interface LogLevelNames {
    String LEVEL_VERBOSE = "VERBOSE";
    String LEVEL_DEBUG = "DEBUG";
    String LEVEL_INFO = "INFO";
    String LEVEL_WARN = "WARN";
    String LEVEL_ERROR = "ERROR";
    String LEVEL_ASSERT = "ASSERT";
  }

  // Log Type Names
  @Retention(RetentionPolicy.SOURCE)
  public @interface LogTypeNames {
    String LOG_TYPE = "log";
    String POLICY_TYPE = "policy";
  }

  // Flags
  @Retention(RetentionPolicy.SOURCE)
  public @interface FlagConstants {

    /** 0: Flag Off */
    int FLAG_OFF = 0;
    /** 1: Flag On */
    int FLAG_ON = 1;
  }

  // Request Codes
  @Retention(RetentionPolicy.SOURCE)
  public @interface RequestCodes {
    int CODE_UNKNOWN = 0;

    /**
     * The codes are not listed in numeric order. Deep link, push and install referrer share the
     * 3000 range.
     */
    int CODE_PV_WITH_PARAMETERS = 1030;
    int CODE_PLUGIN_GET_PV_PARAMETERS = 7000;

    int CODE_ON_PAGE_FINISHED = 1400;

    int CODE_SEND_BY_HYBRID_API = 4000;

    int CODE_DEEP_LINK_AT_START_APP = 3000;
    /** 3001: Deep Link AT Running App */
    int CODE_DEEP_LINK_AT_RUNNING_APP = 3001;

    int CODE_PUSH_AT_START_APP = 3200;
    /** 3210: Push AT Running App */
    int CODE_PUSH_AT_RUNNING_APP = 3210;
    int CODE_INSTALL_REFERRER = 3300;

    int CODE_FAILED_LOG_SEND = 1500;
    int CODE_SCRIPT_REQUEST_TASK = 1600;
    int CODE_POLICY = 1000;
  }

  // Preferences Names
  @Retention(RetentionPolicy.SOURCE)
  @interface PreferenceNames {
    String PREF_SID = "CYVIRIO_SID";
    String PREF_ENCRYPT_KEY = "CYVIRIO_ENCRYPT_KEY";
  }

  // Send Preference Keys - SharedPreference Key
  @Retention(RetentionPolicy.SOURCE)
  public @interface SendPreferenceKeys {
    String PREF_LAST_SEND = "_AceTM.Last.Send";
    String PREF_RECEIVED_INSTALL_REFERRER = "_ACE.Received.InstallReferrer";
  }

  // Log Time Info
  @Retention(RetentionPolicy.SOURCE)
  public @interface TimingConstants {
    /**
     * This is a String, so it must be parsed before any arithmetic, for example to the number 20.
     */
    String DELAY_SECONDS = "20";
  }

  // SDK Code & UniqueKeyForSDK
  @Retention(RetentionPolicy.SOURCE)
  public @interface SdkIdentifiers {
    String SDK_CODE_CPY = "CPY";

    String UNIQUE_KEY_NAME = "UniqueKeyForSDK";
  }

  // AppKey For LogNCrash
  // Policy Query Constants
  // Policy Response Header Keys and Values
  @Retention(RetentionPolicy.SOURCE)
  public @interface PolicyConstants {
    String POLICY_URL = "https://policy.analytics.example/policy";

    String HEADER_REQUEST_ID = "CP-Request-Id";
    String HEADER_APPLICATION_ID = "CP-Application-Id";
    String HEADER_REQUEST_TIME = "CP-Request-Time";
    String HEADER_REQUEST_CID = "CP-Request-Cid";
    String HEADER_REQUEST_VERSION = "CP-Request-Version";
    String HEADER_REQUEST_PLATFORM = "CP-Request-Platform";
    String APP_KEY_FOR_LNC = "AppKeyForLNC";

    String STATE_RECEIVED = "received";
    String STATE_NOT_RECEIVED = "don't received";
    String STATE_NOT_EXISTED = "don't existed";

    String HEADER_CP_APP = "Cp-App";
    String HEADER_CP_CID = "Cp-Cid";
    String HEADER_CP_DEBUG = "Cp-Debug";
    String HEADER_CP_CRASH_DOMAIN = "Cp-Crash-Domain";
    String HEADER_CP_DOMAIN = "Cp-Domain";
    String HEADER_CP_FORCE_DELETE_FAILED_LOGS = "Cp-Force-Delete-FailedLogs";
    String HEADER_CP_FORCE_STOP = "Cp-Force-Stop";
    String HEADER_CP_REPEAT_INTERVAL = "Cp-Repeat-Interval";
    String HEADER_CP_PRIVATE = "Cp-Private";
    String HEADER_CP_ALLOW = "Cp-Allow";
    String HEADER_CP_SOURCE_IP = "Cp-Source-Ip";
    String HEADER_CP_TIME_INTERVAL = "Cp-Time-Interval";
    String HEADER_CP_LNC_ID = "Cp-LNC-Id";
    /**
     * All three constants hold "1", and changing one does not change the others.
     */
    String VALUE_ONE_A = "1";
    String VALUE_ONE_B = "1";
    String VALUE_ONE_C = "1";
    String VALUE_WILDCARD = "*";
  }

  // Default Values
  @Retention(RetentionPolicy.SOURCE)
  public @interface DefaultValues {
    String EMPTY_STRING = "";
    String UNKNOWN_VALUE = "unknown";
    String OS_NAME = "android";

    String DIRECT_SOURCE = "Direct";
    String PUSH_SOURCE = "acp_push";
    String NULL_UUID = "00000000-0000-0000-0000-000000000000";
    String BOOKMARK_SOURCE = "bookmark";

    String PLATFORM_NAME = "ACOne";
    String DEFAULT_HOST = "www.analytics.example";

    String LOG_TAG_PREFIX = "[ACE]";
    String REVISION_NAME = "rev01";
    String PATCH_NAME = "patch";
    String VERSION_KEY = "version";
    String SDK_VERSION = "02.04.01";

    String API_VERSION_V2 = "v2";

    /**
     * This holds a host and path without a scheme, so a scheme from UrlSchemes must be prepended.
     */
    String LOG_API_URL = "api-logncrash.cloud.toast.com/v2/log";
    /**
     * The path ends with a slash, so appending FAILED_LOG_FILE gives
     * ".../backup/aceFailedLog.json" without another separator.
     */
    String BACKUP_PATH = "/nhn/ace/temp/backup/";
    String FAILED_LOG_FILE = "aceFailedLog.json";
    /**
     * In this pattern HH is a 24-hour clock and SSS adds milliseconds.
     */
    String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
    String REFERRER_KEY = "referrer";
  }

  // Numeric Limits & Constant
  @Retention(RetentionPolicy.SOURCE)
  public @interface NumericLimits {

    int MAX_RETRY_COUNT = 4;
    int LOG_CHUNK_SIZE = 512;
    // 30분 (밀리초)
    int THIRTY_MINUTES_MILLIS = 30 * 1000 * 60;
    int BUFFER_SIZE = 128;
    int MIN_COUNT = 1;
    int MAX_PERCENT = 99;
    int FULL_PERCENT = 100;
    // 1일 (밀리초)
    int ONE_DAY_MILLIS = 24 * 60 * 60 * 1_000;
    int MAX_SECONDS = 120;
  }
}
