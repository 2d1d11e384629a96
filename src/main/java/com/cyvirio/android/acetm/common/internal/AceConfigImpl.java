/*
 * Supplies the SDK's concrete configuration object and a set of shared constant tables. The
 * constructor wires a PolicyHandler, a LogQueueProvider and an AceApiDispatcher into the base
 * class as control tower, listener provider and failed-log handler. start() then copies the
 * application, privacy, debug, gather and key settings out of an AceConfiguration and passes the
 * application and completion callback to the ParameterStore singleton, which getState() later
 * returns. The nested @interface types hold only string and int constants that other classes, such
 * as PolicyManager, read directly, and eventNameOf turns an EventIds value into its event name.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import com.cyvirio.ace.AceConfiguration;
import com.cyvirio.ace.acone.parameter.AceApiDispatcher;
import com.cyvirio.ace.acone.parameter.ParameterStore;
import com.cyvirio.ace.common.config.ACESdkBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * AceConfig implementation.
 */
public final class AceConfigImpl extends ACESdkBase {

    /** Output log tag */
    private static final String TAG = "nkl";

    /**
     * The only instance field declared in this class; the others used below are inherited. Only
     * start() writes it, so isPrivacyPolicyEnabled() reports the Java default of false until
     * start() has run.
     */
    private boolean privacyPolicyEnabled;

    /** call default constructor */
    public AceConfigImpl() {
        // Each instance gets its own three collaborators here, and start() leaves them untouched,
        // so configuring the SDK does not replace the handler objects that the getters return.
        this.controlTower = new PolicyHandler();
        this.listenerProvider = new LogQueueProvider();
        this.failedLogHandler = new AceApiDispatcher();
    }

    /**
     * Start the analysis SDK.
     *
     * @param configuration Configuration settings ({@link AceConfiguration} object)
     * @param callback CompletionCallback
     */
    @Override
    public synchronized void start(final AceConfiguration configuration,
                                   final CompletionCallback callback) {
        // The configuration's application object becomes the SDK context that getContext()
        // returns, and the same object is handed to ParameterStore below.
        this.context = configuration.getApplication();
        this.privacyPolicyEnabled = configuration.getEnablePrivacyPolicy();
        this.debug = configuration.getDebug();
        this.enabled = configuration.getGather();
        this.key = configuration.getKey();

        // Runs after every field has been copied. The callback is not invoked here; it is passed
        // to ParameterStore together with the application. Because start() is synchronized, two
        // concurrent calls cannot interleave these assignments, although the plain getters below
        // read the fields without that lock.
        ParameterStore.getInstance().initialize(configuration.getApplication(), callback);
    }

    /**
     * Get ACE SDK context.
     *
     * @return ACE SDK context
     */
    @Override
    public Context getContext() {
        return this.context;
    }

    /**
     * Get control tower.
     *
     * @return control tower
     */
    @Override
    public ControlTower getControlTower() {
        // Returns the inherited controlTower field, which the constructor set to a PolicyHandler.
        // ControlTower is also the type whose static checks PolicyManager.getStatusJson calls.
        return this.controlTower;
    }

    /**
     * @return whether the privacy policy is enabled
     */
    @Override
    public boolean isPrivacyPolicyEnabled() {
        return this.privacyPolicyEnabled;
    }

    /**
     * @return key from the configuration
     */
    @Override
    public String getKey() {
        return this.key;
    }

    /**
     * Get Actual SDK state object.
     *
     * @return Actual SDK state object
     */
    @Override
    public RequestContext getState() {
        // No stored field is read here. Each call returns the ParameterStore singleton, which is
        // the same object that start() initialized, so every caller of getState() shares one state
        // object.
        return ParameterStore.getInstance();
    }

    /**
     * @return listener provider
     */
    @Override
    public ListenerProvider getListenerProvider() {
        return this.listenerProvider;
    }

    /**
     * @return debug flag
     */
    @Override
    public boolean isDebug() {
        return this.debug;
    }

    /**
     * @return gather flag
     */
    @Override
    public boolean isGather() {
        // Reads the inherited enabled field, which start() fills from configuration.getGather().
        // The getter's name therefore follows the configuration setting, not the field.
        return this.enabled;
    }

    /**
     * @return failed log handler
     */
    @Override
    public FailedLogHandler getFailedLogHandler() {
        return failedLogHandler;
    }

    /**
     * Get event name mapping.
     * @param eventId Event ID
     * @return Event name
     */
    @SuppressWarnings("ConstantConditions")
    public static String eventNameOf(final int eventId) {
        // Get event name by event ID.
        // NOTE: When adding an event, add a new case
        switch (eventId) {
            // Case labels must be compile-time constants, which the EventIds fields are. Two IDs
            // with the same value would stop this switch from compiling, so a new event needs a
            // distinct number. Example: 102 matches BUY_DONE and returns "BuyDone".
            case EventIds.ADD_IN_CART:
                return "AddInCart";
            case EventIds.DELETE_IN_CART:
                return "DeleteInCart";
            case EventIds.TRACK_LINK_EVENT:
                return "TrackLinkEvent";
            case EventIds.TRACK_TEL_EVENT:
                return "TrackTelEvent";
            case EventIds.PL_WITH_PAGE:
                return "PlWithPage";
            case EventIds.APPEAR_PRODUCT:
                return "AppearProduct";
            case EventIds.BUY_DONE:
                return "BuyDone";
            case EventIds.BUY_CANCEL:
                return "BuyCancel";
            case EventIds.LEAVE:
                return "Leave";
            case EventIds.JOIN:
                return "Join";
            case EventIds.LOGIN:
                return "Login";
            case EventIds.SEARCH:
                return "Search";
            case EventIds.ON_PAGE_FINISHED:
                return "OnPageFinished";
            case EventIds.JSON_PARAMS_SEND:
                return "JSONParamsSend";
            case EventIds.PV_WITH_PARAMETERS:
                return "PvWithParameters";
            case EventIds.SEND_NATIVE_LOG:
                return "SendNativeLog";
            case EventIds.SINGLE_USE_PV_PLAIN:
                return "SingleUsePvParametersWithPageNameStylePlain";
            case EventIds.SINGLE_USE_PV_JSON:
                return "SingleUsePvParametersWithPageNameStyleJson";
        }
        // Reached for every ID without a case, including EventIds.EVENT_170 and EVENT_171 and any
        // unknown number, so callers must handle a null name.
        return null;
    }

    /** Log parameter keys */
    @SuppressWarnings("JavadocReference")
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogParamKeys {
        /**
         * Only the string values matter to code that stores or reads log parameters under these
         * keys. Renaming a constant leaves the key unchanged, but editing its string changes the
         * key for every user of the constant. Interface fields are implicitly public static final,
         * and SOURCE retention does not prevent reading them as constants.
         */
        String ADID = "adid";
        String ADELD = "adeld";
        String PDID = "pdid";
        String AG = "ag";
        String AMT = "amt";
        /** Cookie */
        String COOKIE = "cookie";
        String CT = "ct";
        /** Log creation time */
        String CREATETIME = "createtime";
        /** Member key */
        String MEMBER_KEY = "member_key";
        String STS = "sts";
        String SV = "sv";
        /** Time zone */
        String TZ = "tz";
        /** udf1 */
        String UDF1 = "udf1";
        /** udf2 */
        String UDF2 = "udf2";
        /** udf3 */
        String UDF3 = "udf3";
        String DM = "dm";
        String MD = "md";
        /** UserAgent */
        String USERAGENT = "useragent";
        /** Request parameter */
        String PARAMS = "params";
        String PATCH = "patch";
        String LL = "ll";
        String LG = "lg";
        String CE = "ce";
        String VK = "vk";
        String MID = "mid";
        String PAY = "pay";
        String RE = "re";
        String JID = "jid";
        String VT = "vt";
        String SRC = "src";
        String LOGSOURCE = "logsource";
        String ST = "st";
        String SKEY = "skey";
        String PD = "pd";
        String ONUM = "onum";
        String TP = "tp";
        String GD = "gd";
        /**
         * This value is camelCase, unlike most of its neighbours, and so are
         * ERROR_DEBUG_DESCRIPTION, FAILED_COUNT, STACK_TRACE and TASK_HASH. Each string is used
         * exactly as written, so its case must be kept.
         */
        String IS_NEED_SET_NEW_SESSION = "isNeedSetNewSession";
        String RI = "ri";
        String ERROR = "error";
        String ERROR_DEBUG_DESCRIPTION = "errorDebugDescription";
        String FAILED_COUNT = "failedCount";
        String MR = "mr";
        String REF = "ref";
        /** JN */
        String JN = "jn";
        String ID = "id";
        /** None */
        String NONE = "none";
        /** KW */
        String KW = "kw";
        String REQUEST = "request";
        String STACK_TRACE = "stackTrace";
        String TASK_HASH = "taskHash";
        String URL = "url";
        String ACP_PUSH = "acp_push";
    }

    /** Ac1State Cookie keys */
    @SuppressWarnings("JavadocReference")
    @Retention(RetentionPolicy.SOURCE)
    public @interface Ac1StateKeys {
        /** "0" */
        String ZERO = "0";
        /**
         * Every value here except ZERO carries the ac1_ prefix. Each *_TS key is paired with a
         * RANDOM6_ key named after it, so a change to one name in a pair usually needs the
         * matching change to its partner.
         */
        String ST = "ac1_st";
        String WILL_UPDATE_ST = "ac1_willUpdateSt";
        String GET_TS = "ac1_getTS";
        String RANDOM6_GET_TS = "ac1_random6GetTS";
        String INSENGINET_TS = "ac1_insenginetTS";
        String RANDOM6_INSENGINET_TS = "ac1_random6InsenginetTS";
        String R_TS = "ac1_rTS";
        String RANDOM6_R_TS = "ac1_random6RTS";
        String START_TS = "ac1_startTS";
        String RANDOM6_START_TS = "ac1_random6StartTS";
    }

    /** Ac1Cookie keys */
    @SuppressWarnings("JavadocReference")
    @Retention(RetentionPolicy.SOURCE)
    public @interface Ac1CookieKeys {
        /** "0" */
        String ZERO = "0";
        /**
         * As in Ac1StateKeys, ZERO is the only value without the ac1_ prefix, and its string is
         * the same "0". BUY_TIME_TS, V_TS and PC_STAMP each have a RANDOM6_ twin; the PC_STAMP
         * pair keeps the lowercase "pcStamp" spelling.
         */
        String VT = "ac1_vt";
        String WILL_UPDATE_VT = "ac1_willUpdateVt";
        /** Number of purchases */
        String BUY_COUNT = "ac1_buyCount";
        String BUY_TIME_TS = "ac1_buyTimeTS";
        String RANDOM6_BUY_TIME_TS = "ac1_random6BuyTimeTS";
        /** Number of visits */
        String VISIT_COUNT = "ac1_visitCount";
        String V_TS = "ac1_vTS";
        String RANDOM6_V_TS = "ac1_random6VTS";
        /** pcStamp Cookie */
        String PC_STAMP = "ac1_pcStamp";
        String RANDOM6_PC_STAMP = "ac1_random6pcStamp";
    }

    /** Const */
    @SuppressWarnings("JavadocReference")
    @Retention(RetentionPolicy.SOURCE)
    public @interface DefaultValues {
        /**
         * VALUE_ONE_1, VALUE_ONE_2 and VALUE_ONE_3 all hold "1". PolicyManager compares the
         * Cp-Debug, Cp-Force-Stop and Cp-Force-Delete-FailedLogs header values against
         * VALUE_ONE_1, so editing that one constant changes which value turns all three on.
         */
        String VALUE_ONE_1 = "1";
        String VALUE_ONE_2 = "1";
        String VALUE_ZERO = "0";
        String VALUE_ONE_3 = "1";

        /** ACA */
        String ACA = "ACA";
        /** Undefined member name */
        String UNDEFINED_MEMBER = "undefined_member";

        /** Callback onSuccess common */
        String CALLBACK_SUCCESS_COMMON = "callbackSuccessCommon";
        /** Callback failure common */
        String CALLBACK_FAIL_COMMON = "callbackFailCommon";
    }

    /** Status codes */
    @SuppressWarnings("JavadocReference")
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCodes {
        /** STATUS_0 */
        int STATUS_0 = 0;
        /** STATUS_11 */
        int STATUS_11 = 11;
        /** STATUS_29 */
        int STATUS_29 = 29;
    }

    /**
     * Event IDs
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventIds {
        /** ADD_IN_CART */
        int ADD_IN_CART = 110;
        /** DELETE_IN_CART */
        int DELETE_IN_CART = 111;
        /** TRACK_LINK_EVENT */
        int TRACK_LINK_EVENT = 130;
        /** TRACK_TEL_EVENT */
        int TRACK_TEL_EVENT = 131;
        /** PL_WITH_PAGE */
        int PL_WITH_PAGE = 100;
        /** APPEAR_PRODUCT */
        int APPEAR_PRODUCT = 101;
        /** BUY_DONE */
        int BUY_DONE = 102;
        /** BUY_CANCEL */
        int BUY_CANCEL = 103;
        /** LEAVE */
        int LEAVE = 150;
        /** JOIN */
        int JOIN = 151;
        /** LOGIN */
        int LOGIN = 152;
        /** SEARCH */
        int SEARCH = 190;
        /** ON_PAGE_FINISHED */
        int ON_PAGE_FINISHED = 160;
        /** JSON_PARAMS_SEND */
        int JSON_PARAMS_SEND = 161;
        /** PV_WITH_PARAMETERS */
        int PV_WITH_PARAMETERS = 162;
        /** SEND_NATIVE_LOG */
        int SEND_NATIVE_LOG = 163;
        /** SINGLE_USE_PV_PLAIN */
        int SINGLE_USE_PV_PLAIN = 1989;
        /** SINGLE_USE_PV_JSON */
        int SINGLE_USE_PV_JSON = 1999;
        /** EVENT_170 */
        int EVENT_170 = 170;
        /** EVENT_171 */
        int EVENT_171 = 171;
    }

    /**
     * Event parameter keys
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventParamKeys {
        /** User ID */
        String USER_ID = "userID";
        /** Member ID */
        String MEMBER_ID = "memeberId";
        /** Product ID */
        String PRODUCT_ID = "productId";
        /** Product name */
        String PRODUCT_NAME = "productName";
        /** Product image URL */
        String PRODUCT_IMAGE_URL = "productImageURL";
        /** Product price */
        String PRODUCT_PRICE = "productPrice";
        /** Number of products */
        String PRODUCT_NUMBER = "productNumber";
        /** Product category */
        String PRODUCT_CATEGORY = "productCategory";
        /** Total order amount */
        String TOTAL_PRICE = "totalPrice";
        /** Order number */
        String ORDER_NUMBER = "orderNumber";
        /** Product */
        String PRODUCT = "product";
        /** Page name */
        String PAGE_NAME = "pageName";
        /** Link name */
        String LINK_NAME = "linkName";
        /** Click name */
        String CLICK_NAME = "clickName";
        /** Payment method */
        String PAYMENT_METHOD = "paymentMethod";
        /** Query */
        String QUERY = "query";
        /** ERROR code */
        String ERR_CODE = "errCode";
        /** JSONObject */
        String JSON_OBJECT = "jsonObject";
        /** Push */
        String PUSH = "push";
        /** Promotion code */
        String PROMOTION_CODE = "promotionCode";
        /** Keyword */
        String KEYWORD = "keyword";
        /** kw */
        String KW = "kw";
        /** Product search word */
        String PRODUCT_QUERY = "productQuery";
        /** Phone number */
        String PHONE_NUMBER = "phoneNumber";
        /** Reason */
        String REASON = "reason";
        /** Single use PV parameters */
        String PARAMETERS = "parameters";
        /** Pairs */
        String PAIRS = "pairs";
        /** Age */
        String AGE = "age";
        /** Gender */
        String GENDER = "gender";
        /** Marital status */
        String MARITAL_STATUS = "maritalStatus";
        /** Buy mode */
        String BUY_MODE = "buyMode";
        /** Context */
        String CONTEXT = "context";
        /** Tel */
        String TEL = "tel";
        /** udf1 */
        String UDF1 = "udf1";
        /** udf2 */
        String UDF2 = "udf2";
        /** udf3 */
        String UDF3 = "udf3";
    }

    /** Result codes */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultCode {
        /** empty */
        String EMPTY = "";
        /**
         * This ResultCode is separate from ACESdkBase.ResultCode, whose members PolicyScheduler
         * passes to JsonResponses, so both names may appear in the same package with different
         * contents.
         */
        String I = "i";
        String C = "c";
        String B = "b";
        String O = "o";
    }

    /** Join types. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JoinType {
        /** empty */
        String EMPTY = "";
        /** join */
        String JOIN = "join";
        /** withdraw */
        String WITHDRAW = "withdraw";
    }
    /** Request sources. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LinkSource {
        /**
         * These strings keep their mixed case exactly as written. They are distinct from the
         * lowercase LogParamKeys.ACP_PUSH key.
         */
        String ACE_LINK = "ACE_link";
        String ACE_PUSH = "ACE_push";
        String ACE_INST = "ACE_inst";
    }
    /** Click types. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClickType {
        /**
         * TEL holds the same string "tel" as EventParamKeys.TEL, but the two constants live in
         * separate tables, so editing one does not change the other.
         */
        String UNKNOWN = "unknown";
        String MCLICK = "mclick";
        String LINK = "link";
        String SITE = "site";
        String CART = "cart";
        String TEL = "tel";
    }
}
