/*
 * Holds one process-wide set of tracking parameters, kept as strings and boxed integers that the
 * setters normalise and the getters default. Most getters replace a null or empty field with a
 * default and write that default back into the field, so later reads and toJson see it. Session
 * and visit state are separate objects. They are restored from the preferences given by getPrefs()
 * under the keys "ac1_st" and "ac1_vt" and written back there by the save methods. toJson turns
 * the current fields into one flat JSON object, reading the fields directly rather than through
 * the getters.
 */
package com.cyvirio.ace.acone.parameter;

import android.text.TextUtils;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.internal.ErrorReport;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.RemoteLogger;
import com.cyvirio.android.acetm.common.internal.SdkLog;
import com.cyvirio.android.acetm.common.internal.SettingsBase;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class AceParameters extends SettingsBase {
    private String sessionKey;
    private String userId;              //사용자 id
    private String payment;             //결제수단
    private String maritalStatus;       //결혼유무
    private Integer age;                //연령대
    private String gender;              //성별
    private String location;            //지역
    private String joinNo;
    private String consentEnabled;
    private String adId;
    private String adEnabled;
    private String amount;
    private String deviceModel;
    private String contentType;         //콘텐츠 타입
    private String language;            //언어
    private String keyword;             //키워드
    private String medium;              //매체
    private String memberKey;
    private String acpPush;
    private String memberId;
    private String orderNumber;         //주문번호
    private String productCategory;     //상품 카테고리
    private String productDetailId;     //제품 상세 인식
    private Integer responseCode;
    private String referrer;
    private String requestId;
    private String source;
    private String syncStatus;
    /**
     * Created lazily by getSessionState and filled from saved JSON by loadSessionState; toJson
     * dereferences it, so one of those must run before serialising.
     */
    private TimestampStore sessionState;
    private Integer userDefined1;       //사용자 정의
    private Integer userDefined2;       //사용자 정의
    private Integer userDefined3;       //사용자 정의
    private String url;
    private String journeyId;
    private Integer visitKind;
    /**
     * Created lazily by getVisitState and restored by loadVisitState; toJson also dereferences
     * this, so it must exist before serialising.
     */
    private VisitParameters visitState;
    private String sdkVersion;
    /* 기타 */
    private String trafficPlatform;     //트래픽 플랫폼
    private final String logTag = "wet";

    private AceParameters() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, and class initialisation runs
     * once under the JVM's own lock, so concurrent first calls still share one instance.
     */
    private static class InstanceHolder {
        private static final AceParameters INSTANCE = new AceParameters();
    }

    public static AceParameters getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Pattern shared by the string getters: TextUtils.isEmpty treats null and "" alike, and the
     * assignment inside the conditional stores the default, so an unset field becomes "" here and
     * keeps that value.
     */
    public String getProductCategory() {
        return TextUtils.isEmpty(productCategory) ? (productCategory = "") : productCategory;
    }

    public String getProductDetailId() {
        return TextUtils.isEmpty(productDetailId) ? (productDetailId = "") : productDetailId;
    }

    public String getAcpPush() {
        return TextUtils.isEmpty(acpPush) ? (acpPush = "") : acpPush;
    }

    public String getPayment() {
        return TextUtils.isEmpty(payment) ? (payment = "") : payment;
    }

    /**
     * A null Integer is replaced by 0 and stored before unboxing, which would otherwise throw a
     * NullPointerException; the other int getters follow the same scheme.
     */
    synchronized int getResponseCode() {
        return responseCode == null ? (responseCode = 0) : responseCode;
    }

    public String getReferrer() {
        // Unlike most fields, referrer defaults to "bookmark"; clearReferrer sets it to "", so the
        // next read here brings back "bookmark".
        return TextUtils.isEmpty(referrer) ? (referrer = "bookmark") : referrer;
    }

    public String getRequestId() {
        // requestId defaults to "1" rather than "".
        return TextUtils.isEmpty(requestId) ? (requestId = "1") : requestId;
    }

    public String getSessionKey() {
        return TextUtils.isEmpty(sessionKey) ? (sessionKey = "") : sessionKey;
    }

    public String getSource() {
        return TextUtils.isEmpty(source) ? (source = "") : source;
    }

    /**
     * Lazily creates an empty TimestampStore and keeps that same instance, so callers holding the
     * reference also see later copies made by setSessionState.
     */
    public TimestampStore getSessionState() {
        if (sessionState == null)
            sessionState = new TimestampStore();

        return sessionState;
    }

    synchronized String getSyncStatus() {
        // syncStatus defaults to "0", the same fallback setSyncStatus uses.
        return TextUtils.isEmpty(syncStatus) ? (syncStatus = "0") : syncStatus;
    }

    public String getSdkVersion() {
        return TextUtils.isEmpty(sdkVersion) ? (sdkVersion = "") : sdkVersion;
    }

    public String getTrafficPlatform() {
        return TextUtils.isEmpty(trafficPlatform) ? (trafficPlatform = "") : trafficPlatform;
    }

    public String getTimeZoneOffset() {
        // 시간대 오프셋(시간)의 부호를 바꾼 뒤 29를 더하고, 24를 넘으면 대신 5를 더함
        int offset = -(TimeZone.getDefault().getOffset(new Date().getTime()) / (1000 * 60 * 60));
        return String.valueOf((29 + offset > 24) ? offset + 5 : offset + 29);
    }

    synchronized int getUserDefined1() {
        return userDefined1 == null ? (userDefined1 = 0) : userDefined1;
    }

    synchronized int getUserDefined2() {
        return userDefined2 == null ? (userDefined2 = 0) : userDefined2;
    }

    synchronized int getUserDefined3() {
        return userDefined3 == null ? (userDefined3 = 0) : userDefined3;
    }

    public String getUrl() {
        // url defaults to "bookmark", like referrer.
        return TextUtils.isEmpty(url) ? (url = "bookmark") : url;
    }

    public String getJourneyId() {
        return TextUtils.isEmpty(journeyId) ? (journeyId = "") : journeyId;
    }

    /**
     * Defaults to 1; setVisitKind only ever stores 0 or 1.
     */
    synchronized int getVisitKind() {
        return visitKind == null ? (visitKind = 1) : visitKind;
    }

    public VisitParameters getVisitState() {
        if (visitState == null)
            visitState = new VisitParameters();

        return visitState;
    }

    /**
     * Reads the JSON stored under "ac1_st", with "" as the fallback; an empty object leaves the
     * current state untouched. On success the values are copied into the existing store through
     * setSessionState. JSON or null-pointer failures are reported through RemoteLogger and
     * swallowed. The result always comes from getSessionState, so callers get a non-null store
     * even when nothing was loaded.
     */
    public TimestampStore loadSessionState() {
        try {
            JSONObject json = JsonResponses.loadJsonPreference(getPrefs(), "ac1_st", "");

            if (json.length() != 0) {
                Map<String, Object> map = JsonResponses.toMap(json);

                if (map != null)
                    setSessionState(new TimestampStore(map));
            }
        } catch (JSONException e) {
            RemoteLogger.logAssert(this.logTag, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_st")).toString());
        } catch (NullPointerException e) {
            RemoteLogger.logAssert(this.logTag, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_st")).toString());
        }

        return getSessionState();
    }

    /**
     * Same flow for "ac1_vt", guarded by a null or empty map. After restoring, it calls
     * resetVisitState, so the reloaded state gets its initIfExpired check at once. On failure the
     * previous or a fresh empty VisitParameters is returned.
     */
    public VisitParameters loadVisitState() {
        try {
            Map<String, Object> map = JsonResponses.toMap(
                    JsonResponses.loadJsonPreference(
                            getPrefs(), "ac1_vt", ""));

            if (map != null && map.size() > 0) {
                setVisitState(new VisitParameters(map));

                resetVisitState();
            }
        } catch (JSONException e) {
            RemoteLogger.logAssert(this.logTag, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_vt")).toString());
        } catch (NullPointerException e) {
            RemoteLogger.logAssert(this.logTag, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_vt")).toString());
        }

        return getVisitState();
    }

    /**
     * Acts only on an existing visitState and does not create one, so before any load or
     * getVisitState call it does nothing.
     */
    public void resetVisitState() {
        if (visitState != null)
            visitState.initIfExpired();
    }

    /**
     * Stored as the string flags "1" or "0", the form that getAdEnabled and toJson expose.
     */
    synchronized void setAdTrackingEnabled(boolean value) {
        adEnabled = (value ? "1" : "0");
    }

    /**
     * Null or empty input falls back to the same fixed default id that getAdId uses.
     */
    synchronized void setAdId(String value) {
        adId = TextUtils.isEmpty(value) ? (adId = "00000000-0000-0000-0000-000000000000") : value;
    }

    void setAmount(String value) {
        amount = TextUtils.isEmpty(value) ? (amount = "") : value;
    }

    /**
     * Unlike the other setters, this stores the value as given, including null; getMedium supplies
     * "" on read.
     */
    void setMedium(String value) {
        medium = value;
    }

    void setConsentEnabled(String value) {
        // Consent defaults to "1" for null or empty input, both here and in getConsentEnabled.
        consentEnabled = TextUtils.isEmpty(value) ? (consentEnabled = "1") : value;
    }

    void setContentType(String value) {
        contentType = TextUtils.isEmpty(value) ? (contentType = "") : value;
    }

    synchronized String getAdEnabled() {
        return TextUtils.isEmpty(adEnabled) ? (adEnabled = "0") : adEnabled;
    }

    synchronized String getAdId() {
        return TextUtils.isEmpty(adId) ? (adId = "00000000-0000-0000-0000-000000000000") : adId;
    }

    synchronized int getAge() {
        return age == null ? (age = 0) : age;
    }

    public String getAmount() {
        return TextUtils.isEmpty(amount) ? (amount = "") : amount;
    }

    public String getConsentEnabled() {
        return TextUtils.isEmpty(consentEnabled) ? (consentEnabled = "1") : consentEnabled;
    }

    public String getContentType() {
        return TextUtils.isEmpty(contentType) ? (contentType = "") : contentType;
    }

    public String getDeviceModel() {
        return TextUtils.isEmpty(deviceModel) ? (deviceModel = "") : deviceModel;
    }

    public String getGender() {
        return TextUtils.isEmpty(gender) ? (gender = "") : gender;
    }

    public String getUserId() {
        return TextUtils.isEmpty(userId) ? (userId = "") : userId;
    }

    /**
     * Returns the value stored by setInstallReferrer under "_ACE.Received.InstallReferrer". It
     * returns null when nothing is stored, or when the resulting NullPointerException is caught
     * because getPrefs() yields null.
     */
    synchronized String getInstallReferrer() throws ClassCastException {
        try {
            return getPrefs().getString("_ACE.Received.InstallReferrer", null);
        } catch (NullPointerException e) {
            return null;
        }
    }

    public String getJoinNo() {
        return TextUtils.isEmpty(joinNo) ? (joinNo = "") : joinNo;
    }

    public String getKeyword() {
        return TextUtils.isEmpty(keyword) ? (keyword = "") : keyword;
    }

    public String getLanguage() {
        return TextUtils.isEmpty(language) ? (language = "") : language;
    }

    public String getLocation() {
        return TextUtils.isEmpty(location) ? (location = "") : location;
    }

    public String getMedium() {
        return TextUtils.isEmpty(medium) ? (medium = "") : medium;
    }

    public String getMemberId() {
        return TextUtils.isEmpty(memberId) ? (memberId = "") : memberId;
    }

    public String getMaritalStatus() {
        // The fallback is the name of ACEMaritalStatus.Unknown, not an empty string.
        return TextUtils.isEmpty(maritalStatus)
                ? (maritalStatus = ACEPublicStaticConfig.ACEMaritalStatus.Unknown.getName()) : maritalStatus;
    }

    public String getMemberKey() {
        return TextUtils.isEmpty(memberKey) ? (memberKey = "") : memberKey;
    }

    public String getOrderNumber() {
        return TextUtils.isEmpty(orderNumber) ? (orderNumber = "") : orderNumber;
    }

    /**
     * Keeps one TimestampStore instance: the first call builds a copy of value, and later calls
     * copy value's data into the existing store instead of replacing the reference.
     */
    void setSessionState(TimestampStore value) {
        if (sessionState == null)
            sessionState = new TimestampStore(value);
        else
            sessionState.copyFrom(value);
    }

    synchronized void setUserDefined1(int value) {
        // Negative input is clamped, so -5 is stored as 0.
        userDefined1 = value < 0 ? 0 : value;
    }

    void setMaritalStatus(String value) {
        maritalStatus = TextUtils.isEmpty(value)
                ? (maritalStatus = ACEPublicStaticConfig.ACEMaritalStatus.Unknown.getName()) : value;
    }

    void setMemberKey(String value) {
        memberKey = TextUtils.isEmpty(value) ? (memberKey = "") : value;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("adeld", adEnabled);
        json.put("adid", adId);
        json.put("ag", age);
        json.put("amt", amount);
        json.put("ce", consentEnabled);
        json.put("ct", contentType);
        json.put("dm", deviceModel);
        json.put("gd", gender);
        json.put("id", userId);
        json.put("jn", joinNo);
        json.put("kw", keyword);
        json.put("lg", language);
        json.put("ll", location);
        // retryCount and revision are inherited from the superclass, not fields of this class.
        json.put("logsource", retryCount);
        json.put("md", medium);
        json.put("member_key", memberKey);
        json.put("mid", memberId);
        json.put("mr", maritalStatus);
        json.put("onum", orderNumber);
        json.put("patch", revision);
        json.put("pay", payment);
        json.put("pd", productCategory);
        json.put("pdid", productDetailId);
        json.put("acp_push", acpPush);
        json.put("re", responseCode);
        json.put("ref", referrer);
        json.put("ri", requestId);
        json.put("skey", sessionKey);
        json.put("src", source);
        // st carries a timestamp summary from the store and vt the cookie-string form of the visit
        // state, not the objects themselves.
        json.put("st", sessionState.getTimestampSummary());
        json.put("sts", syncStatus);
        json.put("sv", sdkVersion);
        json.put("tp", trafficPlatform);
        // tz is computed fresh on every call rather than read from a field.
        json.put("tz", getTimeZoneOffset());
        json.put("udf1", userDefined1);
        json.put("udf2", userDefined2);
        json.put("udf3", userDefined3);
        json.put("url", url);
        json.put("jid", journeyId);
        json.put("vk", visitKind);
        json.put("vt", visitState.toCookieString());

        return json;
    }

    synchronized void setSyncStatus(String value) {
        syncStatus = TextUtils.isEmpty(value) ? (syncStatus = "0") : value;
    }

    void setSdkVersion(String value) {
        sdkVersion = TextUtils.isEmpty(value) ? (sdkVersion = "") : value;
    }

    void setTrafficPlatform(String value) {
        trafficPlatform = TextUtils.isEmpty(value) ? (trafficPlatform = "") : value;
    }

    void setUrl(String value) {
        url = TextUtils.isEmpty(value) ? (url = "bookmark") : value;
    }

    void setJourneyId(String value) {
        journeyId = TextUtils.isEmpty(value) ? (journeyId = "") : value;
    }

    void setDeviceModel(String value) {
        deviceModel = TextUtils.isEmpty(value) ? (deviceModel = "") : value;
    }

    void setGender(String value) {
        gender = TextUtils.isEmpty(value) ? (gender = "") : value;
    }

    void setUserId(String value) {
        userId = TextUtils.isEmpty(value) ? (userId = "") : value;
    }

    synchronized void setInstallReferrer(String value) {
        // Null becomes "" before writing, so once this has run, getInstallReferrer returns ""
        // instead of null for an empty referrer.
        String referralInstall = TextUtils.isEmpty(value) ? "" : value;

        getPrefs().edit().putString("_ACE.Received.InstallReferrer", referralInstall).apply();
    }

    void setJoinNo(String value) {
        joinNo = TextUtils.isEmpty(value) ? (joinNo = "") : value;
    }

    void setKeyword(String value) {
        keyword = TextUtils.isEmpty(value) ? (keyword = "") : value;
    }

    void setLanguage(String value) {
        language = TextUtils.isEmpty(value) ? (language = "") : value;
    }

    void setLocation(String value) {
        location = TextUtils.isEmpty(value) ? (location = "") : value;
    }

    void setMemberId(String value) {
        memberId = TextUtils.isEmpty(value) ? (memberId = "") : value;
    }

    void setOrderNumber(String value) {
        orderNumber = TextUtils.isEmpty(value) ? (orderNumber = "") : value;
    }

    void setProductCategory(String value) {
        productCategory = TextUtils.isEmpty(value) ? (productCategory = "") : value;
    }

    void setProductDetailId(String value) {
        productDetailId = TextUtils.isEmpty(value) ? (productDetailId = "") : value;
    }

    void setAcpPush(String value) {
        acpPush = TextUtils.isEmpty(value) ? (acpPush = "") : value;
    }

    void setPayment(String value) {
        payment = TextUtils.isEmpty(value) ? (payment = "") : value;
    }

    void setReferrer(String value) {
        referrer = TextUtils.isEmpty(value) ? "bookmark" : value;
    }

    void setRequestId(String value) {
        requestId = TextUtils.isEmpty(value) ? (requestId = "1") : value;
    }

    void setSessionKey(String value) {
        sessionKey = TextUtils.isEmpty(value) ? (sessionKey = "") : value;
    }

    void setSource(String value) {
        source = TextUtils.isEmpty(value) ? (source = "") : value;
    }

    synchronized void setAge(int value) {
        age = value < 0 ? 0 : value;
    }

    synchronized void setResponseCode(int value) {
        responseCode = value < 0 ? 0 : value;
    }

    synchronized void setUserDefined2(int value) {
        userDefined2 = value < 0 ? 0 : value;
    }

    void clearReferrer() {
        // Sets "" rather than null; getReferrer treats both as empty and restores "bookmark" on
        // the next read.
        referrer = "";
    }

    /**
     * Logs the JSON pretty-printed with a two-space indent, then stores its compact form under
     * "ac1_st", the key loadSessionState reads. A JSONException from the pretty print only skips
     * the log line; a NullPointerException from the preferences is reported and the save is
     * dropped.
     */
    public void saveSessionState(JSONObject jsonSessionState) {
        try {
            SdkLog.debug(this.logTag, "saveWithST::json: " + jsonSessionState.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            getPrefs().edit().putString("ac1_st", jsonSessionState.toString()).apply();
        } catch (NullPointerException e) {
            RemoteLogger.logAssert(this.logTag, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_st")).toString());
        }
    }

    /**
     * Mirrors saveSessionState, for the visit state under "ac1_vt", the key loadVisitState reads.
     */
    public void saveVisitState(JSONObject jsonVisitState) {
        try {
            SdkLog.debug(this.logTag, "saveWithVT::json: " + jsonVisitState.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            getPrefs().edit().putString("ac1_vt", jsonVisitState.toString()).apply();
        } catch (NullPointerException e) {
            RemoteLogger.logAssert(this.logTag, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_vt")).toString());
        }
    }

    synchronized void setUserDefined3(int value) {
        userDefined3 = value < 0 ? 0 : value;
    }

    synchronized void setVisitKind(int value) {
        //setVisitKind 값 범위 조절
        visitKind = value > 1 ? 1 : value < 0 ? 0 : value;
    }

    /**
     * A null visitState is replaced by a new VisitParameters built from value. Once one exists, a
     * null value is ignored and a non-null value is copied in, keeping the same instance.
     */
    void setVisitState(VisitParameters value) {
        if (visitState == null)
            visitState = new VisitParameters(value);
        else
            if (value != null) {
                visitState.copyFrom(value);
            }
    }

}
