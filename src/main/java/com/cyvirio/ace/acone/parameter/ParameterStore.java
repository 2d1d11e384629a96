/*
 * Keeps the request parameters for the SDK in one singleton and fills them in before each request.
 * Nearly every setter, clear and getter forwards to the shared AceParameters instance, so all
 * state except the context and the extra-parameter map lives there. Some setters change the value
 * first: privacy replacement, URL encoding, a package-name prefix, or a switch on a code. Visit
 * and session timestamps are paired with a random code, and the *Json setters persist them. The
 * RequestContext methods build payloads, status JSON and a GET URL from those values. initialize
 * must run first, because it stores the context and seeds the defaults.
 */
package com.cyvirio.ace.acone.parameter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;
import com.cyvirio.ace.common.config.ACESdkFacade;
import com.cyvirio.android.acetm.common.internal.CompletionCallback;
import com.cyvirio.android.acetm.common.internal.DeviceInfo;
import com.cyvirio.android.acetm.common.internal.ErrorReport;
import com.cyvirio.android.acetm.common.internal.JsonCallback;
import com.cyvirio.android.acetm.common.internal.NetworkUtils;
import com.cyvirio.android.acetm.common.internal.PolicyManager;
import com.cyvirio.android.acetm.common.internal.RemoteLogger;
import com.cyvirio.android.acetm.common.internal.RequestContext;
import com.cyvirio.android.acetm.common.internal.SdkLog;
import com.cyvirio.android.acetm.common.internal.ServerConfig;
import com.cyvirio.android.acetm.common.internal.StringUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params 생성 시에 필요한 저장 정보가 있으면 이 클래스로 관리하도록 구성 됨
 */
public final class ParameterStore implements RequestContext {

	/**
	 * Tag used for every SdkLog and RemoteLogger call in this class.
	 */
	private static final String TAG = "rlk";
	/**
	 * Set only by initialize. initParams also reads it for the screen size and the ad-id fetch,
	 * and getAppVersion reads it for the version name.
	 */
	private Context context;
	/** putParam 으로 받은 추가 파라미터 (예: Cp-Private 의 cpy) */
	private final Map<String, String> extraParams = new ConcurrentHashMap<>();


	/**
	 * Private, so the only instance is the one built by SingletonHolder. The JVM creates it lazily
	 * and thread-safely the first time getInstance touches the holder class.
	 */
	private ParameterStore() {

	}

	public static ParameterStore getInstance() {
		return ParameterStore.SingletonHolder.INSTANCE;
	}



	/**
	 * Calls loadSessionState on the shared parameters; the visit state is not reloaded here.
	 */
	public void loadVisitTime() {
		AceParameters.getInstance().loadSessionState();
	}

	/**
	 * Loads the visit state and debug-logs its storage JSON with an indent of 2. A JSONException
	 * is only printed, never passed to the caller.
	 */
	public void logVisitTime() {
		VisitParameters visitState = AceParameters.getInstance().loadVisitState();

		try {
			SdkLog.debug(TAG, "loadVT::_vt: " + visitState.toStorageJson().toString(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Concatenates "ACA", the SDK version and "0"; an SDK version of "1.2" gives "ACA1.20".
	 * saveDeviceInfo stores this value in the sdkVersion field.
	 */
	public String buildDeviceId() {
		return String.format(Locale.getDefault(), "%s%s%s", "ACA", DeviceInfo.getSdkVersion(), "0");
	}

	/**
	 * The context must be stored before anything reads it. setAppUrl, setUrl and putStatuses
	 * dereference it, so calling them before initialize throws NullPointerException.
	 */
	public synchronized void initialize(final Context context, final CompletionCallback callback) {

		this.context = context;
		// AceParameters gets the context before initParams runs, since initParams loads state and
		// sets values through it.
		AceParameters.getInstance().init(this.context);

		initParams(callback);
	}

	/**
	 * Fixed defaults are seeded in order, then the visit kind is opened, logged and the referrer
	 * cleared. The async ad-id fetch ends the method, and its callback is the only signal that
	 * initialization is finished.
	 */
	private synchronized void initParams(final CompletionCallback callback) {
		final AceParameters params = AceParameters.getInstance();

		// The session state is loaded before any setter below, so later writes are not overwritten
		// by the load.
		params.loadSessionState();

		// The device-model field receives the screen size string from DeviceInfo.
		params.setDeviceModel(DeviceInfo.getScreenSize(this.context));

		params.setMemberId(ACESdkFacade.getKey());

		/** 지면 광고 사용 여부 */
		params.setAdTrackingEnabled(Boolean.FALSE);


		params.setRevision("rev01");

		params.setResponseCode(0);

		params.setReferrer("bookmark");

		params.setRequestId("1");

		/** 기기 식별자 저장 */
		saveDeviceInfo();

		params.getUserDefined1();
		params.getUserDefined2();
		params.getUserDefined3();

		// open sets the visit kind to 1, which isEnabled reads as enabled until close sets it back
		// to 0.
		open();

		logVisitTime();

		// release calls clearReferrer.
		release();

		// Sync status starts at "0"; updateVisitTime later overwrites it with the session token.
		setSyncStatus("0");

		// The ad fields get fixed defaults first, so they hold a value while the fetch below is
		// pending and if it fails.
		params.setAdTrackingEnabled(false);
		params.setAdId("00000000-0000-0000-0000-000000000000");

		// callback.onComplete runs once per outcome: in finally on success, even after a
		// JSONException, and directly in failed. A null response leaves both defaults in place,
		// and a missing key falls back to false or the default id.
		DeviceInfo.fetchAdId(this.context, new JsonCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					if (response != null) {

						boolean adTrackingEnabled = (response.has("isAdTrackingEnabled")) ? response.getBoolean("isAdTrackingEnabled") : false;
						params.setAdTrackingEnabled(adTrackingEnabled);

						String adid = (response.has("adid")) ? response.getString("adid") : "00000000-0000-0000-0000-000000000000";
						params.setAdId(adid);
					}
				} catch (JSONException e) {
					// If a lookup throws, a field already set keeps its new value and the other
					// keeps its default.
					RemoteLogger.logAssert(TAG, new ErrorReport(e, "Occurred in adid done callback").toString());
				} finally {
					callback.onComplete();
				}
			}

			@Override
			public void failed(JSONObject error) {
				params.setAdTrackingEnabled(false);
				params.setAdId("00000000-0000-0000-0000-000000000000");

				callback.onComplete();
			}
		});
	}

	/** 광고 식별자를 저장하고 광고 추적 허용 여부를 다시 가져온다 */
	public void updateAdId(final Context contextArg, String adId) {
		// The caller's id is stored at once; the fetch below refreshes only the tracking flag,
		// never the id. There is no completion callback. A null response leaves the flag
		// unchanged, and a JSON error or failure sets it to false.
		final AceParameters params = AceParameters.getInstance();
		params.setAdId(adId);

		DeviceInfo.fetchAdId(contextArg, new JsonCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						boolean adTrackingEnabled = (response.has("isAdTrackingEnabled")) ? response.getBoolean("isAdTrackingEnabled") : false;
						params.setAdTrackingEnabled(adTrackingEnabled);
					} catch (JSONException e) {
						SdkLog.debug(TAG, "Occurred in adid done callback");
						params.setAdTrackingEnabled(false);
					}
				}
			}

			@Override
			public void failed(JSONObject error) {
				params.setAdTrackingEnabled(false);
			}
		});
	}

	public void clearAmount() {
		AceParameters.getInstance().setAmount(null);
	}

	public void clearSession() {
		// Does the same as release: both call clearReferrer.
		AceParameters.getInstance().clearReferrer();
	}

	public void clearSdkVersion() {
		AceParameters.getInstance().setSdkVersion(null);

	}

	public void setPageName(String pageName) {
		AceParameters params = AceParameters.getInstance();
		params.setReferrer(params.getReferrer());

		setUrl(pageName);
	}

	public void clearSourceName() {
		AceParameters.getInstance().setSource(null);
	}

	public void clearJourneyId() {
		AceParameters.getInstance().setJourneyId(null);
	}

	public void clearPayment() {
		AceParameters.getInstance().setPayment(null);
	}

	/** 개인정보 보호 설정 시 값이 있으면 undefined_member 로 대체 */
	public void setJourneyId(String memberId) {
		// Only a non-empty value is replaced while isPrivacyPolicyEnabled() is true. Null or
		// empty passes through unchanged.
		memberId = (!TextUtils.isEmpty(memberId) && ACESdkFacade.isPrivacyPolicyEnabled()) ? "undefined_member" : memberId;
		AceParameters.getInstance().setJourneyId(memberId);
	}

	public void setAge(Integer age) {
		// A null age is stored as 0, the same value resetAge writes.
		if (age == null)
			age = 0;

		AceParameters.getInstance().setAge(age.intValue());
	}

	public void setGenderEnum(ACEPublicStaticConfig.ACEGender genType) {
		// A null enum is ignored and the previous gender stays; otherwise the enum's name goes
		// through setGender.
		if (genType == null)
			return;

		setGender(genType.getName());
	}

	public void setMaritalStatusEnum(ACEPublicStaticConfig.ACEMaritalStatus adClubMemberMaritalStatus) {
		// A null enum is ignored and the previous status stays; otherwise its name goes through
		// setMaritalStatus.
		if (adClubMemberMaritalStatus == null)
			return;

		setMaritalStatus(adClubMemberMaritalStatus.getName());
	}

	/** 회원 결혼 여부 재설정 (Unknown) */
	public void resetMaritalStatus() {
		AceParameters.getInstance().setMaritalStatus(ACEPublicStaticConfig.ACEMaritalStatus.Unknown.getName());
	}

	public void setMemberKey(String memberKey) {
		AceParameters.getInstance().setMemberKey(memberKey);
	}

	public void clearMemberKey() {
		AceParameters.getInstance().setMemberKey(null);
	}

	public void setSessionKey(String sessionKey) {
		AceParameters.getInstance().setSessionKey(sessionKey);
	}

	public void setProductDetailId(String productDetailId) {
		AceParameters.getInstance().setProductDetailId(productDetailId);
	}

	public void setMedium(String medium) {
		// Any value StringUtils.isEmpty accepts is stored as "" rather than passed through.
		AceParameters.getInstance().setMedium(StringUtils.isEmpty(medium) ? "" : medium);
	}

	public void setOrderNumber(String orderNumber) {
		AceParameters.getInstance().setOrderNumber(orderNumber);
	}

	public void clearOrderNumber() {
		AceParameters.getInstance().setOrderNumber(null);
	}

	public void setLocation(String formattedProducts) {
		AceParameters.getInstance().setLocation(formattedProducts);
	}

	public void setTrafficPlatform(String trafficPlatform) {
		AceParameters.getInstance().setTrafficPlatform(trafficPlatform);
	}

	public void clearTrafficPlatform() {
		AceParameters.getInstance().setTrafficPlatform(null);
	}

	public void setPayment(String payment) {
		AceParameters.getInstance().setPayment(payment);
	}

	public void clearGender() {
		AceParameters.getInstance().setGender(null);
	}

	public void setReferrer(String referrer) {
		AceParameters.getInstance().setReferrer(referrer);
	}

	public void setPhoneNumber(String phoneNumber) {
		// Empty input is normalized to "" before encoding. The result, "tel:" followed by the
		// encoded number, replaces the referrer.
		phoneNumber = (StringUtils.isEmpty(phoneNumber)) ? "" : phoneNumber;
		setReferrer(String.format(Locale.getDefault(), "tel:%s", StringUtils.encode(phoneNumber)));
	}

	public void setAppUrl(String linkName) {
		linkName = (StringUtils.isEmpty(linkName)) ? "" : linkName;

		String encodedLinkName = StringUtils.encode(linkName);
		// The referrer becomes the package name, a slash, then the encoded link. Package
		// com.example.app with link "home" gives "com.example.app/" followed by encode's output
		// for "home".
		setReferrer(String.format(Locale.getDefault(), "%s/%s", context.getPackageName(), encodedLinkName));
	}

	public void clearSessionKey() {
		AceParameters.getInstance().setSessionKey(null);
	}

	public void clearJoinNo() {
		// Stores "", not null. setLogSource writes the same value for unknown codes.
		AceParameters.getInstance().setJoinNo("");
	}

	public void clearKeyword() {
		AceParameters.getInstance().setKeyword(null);
	}

	/** 개인정보 보호 설정 시 값이 있으면 undefined_member 로 대체 */
	public void setUserId(String memberId) {
		// Same replacement rule as setJourneyId: only a non-empty value is replaced, and only
		// while isPrivacyPolicyEnabled() is true.
		memberId = (!TextUtils.isEmpty(memberId) && ACESdkFacade.isPrivacyPolicyEnabled()) ? "undefined_member" : memberId;
		AceParameters.getInstance().setUserId(memberId);
	}

	public void clearUserId() {
		AceParameters.getInstance().setUserId(null);
	}

	public void setReferTimestamp(String timestamp) {
		// Changes only the RTimestamp of the in-memory session state and does not persist it.
		// setStatusTimestamp also sets the paired random code.
		AceParameters.getInstance().getSessionState().setRTimestamp(timestamp);
	}

	public void setAmount(String amount) {
		AceParameters.getInstance().setAmount(amount);
	}

	public void clearLocation() {
		AceParameters.getInstance().setLocation(null);
	}

	public void setMaritalStatus(String maritalStatus) {
		AceParameters.getInstance().setMaritalStatus(maritalStatus);
	}

	public void resetAge() {
		AceParameters.getInstance().setAge(0);
	}

	/** "패키지명/인코딩된 값" 형태로 저장 */
	public void setUrl(String pageName) {
		pageName = (StringUtils.isEmpty(pageName)) ? "" : pageName;

		String encodedPageName = StringUtils.encode(pageName);
		// The page name is encoded and prefixed with the package name, as in setAppUrl, but it
		// goes to the url field instead of the referrer. This needs the context from initialize.
		AceParameters.getInstance().setUrl(String.format(Locale.getDefault(), "%s/%s", context.getPackageName(), encodedPageName));
	}

	public void setSyncStatus(String syncStatus) {
		AceParameters.getInstance().setSyncStatus(syncStatus);
	}

	public void clearContentType() {
		AceParameters.getInstance().setContentType(null);
	}

	public void setSourceName(String sourceName) {
		AceParameters.getInstance().setSource(sourceName);
	}

	public void clearProductDetailId() {
		AceParameters.getInstance().setProductDetailId(null);
	}

	public void saveDeviceInfo() {
		AceParameters.getInstance().setSdkVersion(buildDeviceId());
	}

	public void setVtVisitCount(int count) {
		// Changes the shared visit state in memory only; recordVisitCount also persists it.
		AceParameters.getInstance().getVisitState().setVisitCount(Integer.valueOf(count));
	}

	public void setFirstVisitCount(int count) {
		// Writes the visit state's buy count, which getBuyCount reads back. Nothing is persisted
		// unless recordFirstVisitCount is used.
		AceParameters.getInstance().getVisitState().setBuyCount(Integer.valueOf(count));
	}

	public void updateVtDate(VisitParameters visitState, Date date, String random) {
		// Writes to the passed object, which need not be the shared visit state, and saves
		// nothing.
		visitState.setVtsDate(date);
		visitState.setRandom6Vts(random);
	}

	public void setVtFirst(Date vtFirst, String random6) {
		// Updates the shared visit state's vts date and code without persisting; setVtVisit adds
		// the save.
		VisitParameters visitState = AceParameters.getInstance().getVisitState();
		visitState.setVtsDate(vtFirst);
		visitState.setRandom6Vts(random6);
	}

	public void setVtVisit(Date vtVisit, String random6) {
		setVtFirst(vtVisit, random6);
		// Persists the whole visit state, not only the fields just set.
		setParamsJson(AceParameters.getInstance().getVisitState().toStorageJson());
	}

	public void setLastVisit(Date lastVisit, String random6) {
		// Sets the last-visit stamp, then persists the whole visit state.
		updateLastVisit(lastVisit, random6);
		setParamsJson(AceParameters.getInstance().getVisitState().toStorageJson());
	}

	public void updateLastVisit(Date lastVisit, String random6) {
		VisitParameters visitState = AceParameters.getInstance().getVisitState();
		visitState.setPcStampDate(lastVisit);
		visitState.setRandom6PcStamp(random6);
	}

	public void setFirstVisit(Date firstVisit, String random6) {
		// Also persists the whole visit state. The buy time date set here is what
		// getFirstLaunchDate returns.
		VisitParameters visitState = AceParameters.getInstance().getVisitState();
		visitState.setBuyTimeDate(firstVisit);
		visitState.setRandom6BuyTimeTS(random6);
		setParamsJson(visitState.toStorageJson());
	}

	public void setStartDateRandom(Date startDate, String random6) {
		// Read back by getLastLaunchDate; not persisted here.
		TimestampStore st = AceParameters.getInstance().getSessionState();
		st.setInsenginetDate(startDate);
		st.setInsenginetRandom(random6);
	}

	public void setLastInstall(Date lastInstall, String random6) {
		// Sets the session start date, which getFirstOpenDate returns; not persisted here.
		TimestampStore st = AceParameters.getInstance().getSessionState();
		st.setStartDate(lastInstall);
		st.setStartRandom(random6);
	}

	public void setStatusTimestamp(String timestamp, String random6) {
		TimestampStore st = AceParameters.getInstance().getSessionState();
		st.setRTimestamp(timestamp);
		st.setRRandom(random6);
	}

	public void setVtCount(VisitParameters visitState, int visitCount) {
		visitState.setVisitCount(Integer.valueOf(visitCount));
	}

	public void setFirstVisitRandom(VisitParameters visitState, Date startDate, String random6) {
		visitState.setBuyTimeDate(startDate);
		visitState.setRandom6BuyTimeTS(random6);
	}

	public void setStatusDate(TimestampStore st, Date date, String random) {
		st.setInsenginetDate(date);
		st.setInsenginetRandom(random);
	}

	public void setVisitCountRecord(VisitParameters visitState, int visitCount) {
		visitState.setBuyCount(Integer.valueOf(visitCount));
	}

	public void updateVisitTime(VisitParameters visitState) {
		// One timestamp and one random code are shared by every stamp written in this call, so
		// paired fields match.
		Date now = new Date();
		String random6 = DeviceInfo.generateRandomCode();

		// All visit bookkeeping runs only while the visit kind is 1 (opened). The first-launch
		// stamp at the end runs either way.
		if (isEnabled()) {
			setLastInstall(now, random6);
			// The token is read right after setLastInstall has updated the session start.
			setSyncStatus(getSessionToken());

			Date vtDate = getVtDate();

			// A missing or epoch-zero vts date in the shared state counts as unset and is stamped
			// and persisted. The passed visitState is stamped on the next step either way.
			if (vtDate == null || vtDate.getTime() == 0L) {
				SdkLog.debug(TAG, "update vts");
				setVtVisit(now, random6);
			}

			updateVtDate(visitState, now, random6);

			// The count is read from the shared state but written to visitState: 0 becomes 2,
			// otherwise it is incremented, so 5 becomes 6. If visitState is the shared object, the
			// shared count changes too.
			int visitCount = getVtVisitCount();

			if (visitCount == 0) {
				SdkLog.debug(TAG, "visitCount is 0");
				setVtCount(visitState, 2);
			} else {
				SdkLog.debug(TAG, String.format(Locale.getDefault(), "visitCount: %d", visitCount));
				setVtCount(visitState, visitCount + 1);
			}

			/** 최초 진입 시 */
			if (getFirstLaunchDate() == null || getFirstLaunchDate().getTime() == 0L) {
				setLastVisit(now, random6);
				setVtLastVisit(visitState, now, random6);
				setVisitCountRecord(visitState, 1);
			}
		}

		// Runs on every call, enabled or not. It writes the session "get" date and code that
		// getRegisterDate and getRegisterId return.
		setFirstLaunch(now, random6);

	}

	public void setFirstLaunch(Date startDate, String random6) {
		TimestampStore st = AceParameters.getInstance().getSessionState();
		st.setGetDate(startDate);
		st.setGetRandom(random6);
	}

	public void setVtLastVisit(VisitParameters visitState, Date vtLastVisit, String random6) {
		visitState.setPcStampDate(vtLastVisit);
		visitState.setRandom6PcStamp(random6);
	}

	public void updateStartDate() {
		setStartDateRandom(new Date(), DeviceInfo.generateRandomCode());
	}

	@Override
	public synchronized void close() {
		// Visit kind 0 makes isEnabled false. putObjects and reset call this.
		AceParameters.getInstance().setVisitKind(0);
	}

	@Override
	public void open() {
		AceParameters.getInstance().setVisitKind(1);
	}

	@Override
	public Boolean isEnabled() {
		// True only when the visit kind equals 1; any other stored value is false.
		return getStatus() == 1;
	}

	/** GET 파라미터에서 제외되는 키 */
	private static boolean isExcludedKey(String key) {
		// Only "acp_push" is excluded. buildUrl uses this to skip that key, and hasParam returns
		// this same result. A null key would throw NullPointerException in the string switch.
		switch (key) {
		case "acp_push":
			return true;
		default:
			return false;
		}
	}

	String getSessionToken() {
		// Package-private; updateVisitTime copies this value into the sync status.
		return AceParameters.getInstance().getSessionState().getStartTimestampFull();
	}

	@Override
	public synchronized int getStatus() {
		return AceParameters.getInstance().getVisitKind();
	}

	/** Debug 로그가 꺼져 있으면 전송 결과(1000)를 간소화해서 반환 */
	@Override
	public JSONObject buildPayload(final int type, final JSONObject payload) throws JSONException {
		// With debug logging off and type 1000, a new summary object is returned. It holds the
		// control-tower status, responseCode if present, and, when responseHeaders exists,
		// AppKeyForLNC. An absent Cp-LNC-Id gives "don't existed", an empty one "don't received",
		// and any other value "received". Otherwise the same payload object comes back unchanged.
		if (!SdkLog.isLoggable(Log.DEBUG) && type == 1000) {
			final JSONObject result = new JSONObject();
			JSONObject jsonObject;
			result.put("controlTower", PolicyManager.getInstance().getStatusJson());
			if(payload.has("responseCode")) {
				result.put("responseCode", payload.getInt("responseCode"));
			}
			if(payload.has("responseHeaders")) {
				jsonObject = payload.getJSONObject("responseHeaders");
				if(jsonObject.has("Cp-LNC-Id")) {
					if(TextUtils.isEmpty(jsonObject.getString("Cp-LNC-Id"))){
						result.put("AppKeyForLNC", "don't received");
					} else{
						result.put("AppKeyForLNC", "received");
					}
				} else{
					result.put("AppKeyForLNC", "don't existed");
				}
			}
			return result;
		} else {
			return payload;
		}
	}

	@Override
	public void putStatuses(JSONObject json) throws JSONException {
		// Writes "statuses", "internal" and "result" into the caller's object and replaces any
		// existing keys with those names. Needs the context from initialize for the network check.
		AceParameters params = AceParameters.getInstance();
		JSONObject controlTower = PolicyManager.getInstance().getStatusJson();

		JSONObject configuration = new JSONObject();
		configuration.put("key", ACESdkFacade.getKey());
		configuration.put("isDebug", ACESdkFacade.isDebug());
		configuration.put("isEnablePrivacyPolicy", ACESdkFacade.isPrivacyPolicyEnabled());
		configuration.put("isGather", ACESdkFacade.isGather());
		configuration.put("platform", ACESdkFacade.getPlatform());

		JSONObject statuses = new JSONObject();
		statuses.put("configuration", configuration);
		statuses.put("controlTower", controlTower);
		json.put("statuses", statuses);

		JSONObject internal = new JSONObject();
		internal.put("adeld", params.getAdEnabled());
		internal.put("adid", params.getAdId());
		// Uses loadVisitState, the same loader logVisitTime calls, instead of the in-memory
		// getVisitState.
		internal.put("vt", params.loadVisitState().toJson());
		internal.put("versions", DeviceInfo.buildInfoJson());
		internal.put("isConnect", NetworkUtils.isNetworkConnected(context));
		json.put("internal", internal);
		json.put("result", "success");
	}

	@Override
	public void reset() {
		// With null, putObjects only closes the visit kind.
		putObjects(null);

	}

	@Override
	public void putHeaders(Map<String, String> headers) {
		// Passes the headers to TrackingApi.trackKeyword with null as the second argument.
		TrackingApi.trackKeyword(headers, null);
	}

	@Override
	public void putObjects(Map<String, Object> objects) {

		// Closing comes first, so isEnabled is false afterwards even when nothing is saved.
		if (isEnabled()) {
			close();
		}

		if (objects != null) {
			// A TimestampStore value is saved as the session state and a VisitParameters value as
			// the visit state. A present key with a null value is skipped, and a value of another
			// type throws ClassCastException.
			if (objects.containsKey("ac1_willUpdateSt")) {
				TimestampStore st = (TimestampStore) objects.get("ac1_willUpdateSt");
				if (st != null) {
					SdkLog.debug(TAG, "save willUpdateSt");
					setStatusJson(st.toJson());
				}
			}
			if (objects.containsKey("ac1_willUpdateVt")) {
				VisitParameters visitState = (VisitParameters) objects.get("ac1_willUpdateVt");
				if (visitState != null) {
					SdkLog.debug(TAG, "save willUpdateVt");
					setParamsJson(visitState.toStorageJson());
				}
			}
		}

	}

	/** 150: withdraw, 151: join */
	public void setLogSource(int sourceCode) {
		// 150 gives "withdraw", 151 gives "join", and any other code, for example 7, gives "".
		final String joinType;

		switch (sourceCode) {
		case 150:
			joinType = "withdraw";
			break;
		case 151:
			joinType = "join";
			break;
		default:
			joinType = "";
			break;
		}

		AceParameters.getInstance().setJoinNo(joinType);
	}

	public void recordVisitCount(final int visitCount) {
		// Sets the visit count, then persists the whole visit state.
		setVtVisitCount(visitCount);
		setParamsJson(AceParameters.getInstance().getVisitState().toStorageJson());
	}

	public void recordFirstVisitCount(final int visitCount) {
		// Sets the buy count, then persists the whole visit state.
		setFirstVisitCount(visitCount);
		setParamsJson(AceParameters.getInstance().getVisitState().toStorageJson());
	}

	@Override
	public void setSource(int source) {
		AceParameters.getInstance().setRetryCount(source);
	}

	@Override
	public void setInstallReferrer(String referrer) {
		AceParameters.getInstance().setInstallReferrer(referrer);
	}

	@Override
	public String getCookie() {
		// Always returns an empty string, whatever setInstallReferrer stored. getStoredCookie
		// returns the stored value.
		return "";
	}

	public void setGender(String gender) {
		AceParameters.getInstance().setGender(gender);

	}

	@Override
	public void release() {
		AceParameters.getInstance().clearReferrer();
	}

	@Override
	public JSONObject getParams() throws JSONException {
		// A fresh JSON object is built from the shared parameters on each call. Extra parameters
		// override same-named keys, so putParam("cpy", "x") makes cpy "x" whatever toJson
		// produced.
		JSONObject params = AceParameters.getInstance().toJson();
		for (Map.Entry<String, String> param : extraParams.entrySet())
			params.put(param.getKey(), param.getValue());
		return params;
	}

	@Override
	public boolean hasParam(String s) {
		return isExcludedKey(s);
	}

	@Override
	public String getParam(String s) {
		return null;
	}

	@Override
	public String getInstallReferrer() {
		// Any exception while reading gives null. getStoredCookie reads the same field without
		// this guard.
		String installReferrer = null;
		try {
			installReferrer = AceParameters.getInstance().getInstallReferrer();
		} catch (Exception ignore) {
		}
		return installReferrer;
	}

	@Override
	public void putParam(String key, String val) {
		// ConcurrentHashMap throws NullPointerException for a null key or value, and a repeated
		// key replaces the earlier value.
		extraParams.put(key, val);
	}

	@Override
	public void commit() {

	}

	@Override
	public String toString() {
		try {
			// Returns the parameters indented by 2. On JSONException it logs remotely and falls
			// back to Object.toString.
			return getParams().toString(2);
		} catch (JSONException e) {
			RemoteLogger.logAssert(TAG, new ErrorReport(e, "getParamsToJSONobject().toString() 과정에 예외 발생").toString());
			return super.toString();
		}
	}

	public int getBuyCount() {
		return AceParameters.getInstance().getVisitState().getBuyCount();
	}

	public int getAge() {
		return AceParameters.getInstance().getAge();
	}

	public void clearMedium() {
		AceParameters.getInstance().setMedium("");
	}

	public String getDeviceId() {
		return AceParameters.getInstance().getSdkVersion();
	}

	public String getFirstVisitId() {
		return AceParameters.getInstance().getVisitState().getRandom6BuyTimeTS();
	}

	public String getGender() {
		return AceParameters.getInstance().getGender();
	}

	public String buildUrl(String method) {
		// Starts from the server domain. Only an exact, case-sensitive "GET" adds query
		// parameters; any other method returns the bare domain, and a null method throws. Every
		// parameter except acp_push is appended, with appendQueryParameter doing the encoding. On
		// JSONException, parameters already appended stay in the URL.
		Uri.Builder builder = Uri.parse(ServerConfig.getInstance().getDomain()).buildUpon();
		if (method.equals("GET")) {
			try {
				JSONObject parameters = getParams();
				Iterator<String> keys = parameters.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					if (!isExcludedKey(key))
						builder.appendQueryParameter(key, parameters.getString(key));
				}
			} catch (JSONException e) {
				RemoteLogger.logAssert(TAG, new ErrorReport(e, "JSONObject to GET URL 과정에 예외 발생").toString());
			}
		}

		return builder.toString();
	}

	public Date getFirstLaunchDate() {
		// Returns the buy time date, which updateVisitTime treats as unset when null or 0 and then
		// treats as the first launch.
		return AceParameters.getInstance().getVisitState().getBuyTimeDate();
	}

	public Date getFirstOpenDate() {
		return AceParameters.getInstance().getSessionState().getStartDate();
	}

	public Date getLastLaunchDate() {
		return AceParameters.getInstance().getSessionState().getInsenginetDate();
	}

	public String getAppVersion() {
		return DeviceInfo.getVersionName(context);
	}

	public String getKeyword() {
		return AceParameters.getInstance().getKeyword();
	}

	public String getSessionKey() {
		return AceParameters.getInstance().getSessionKey();
	}

	public String getSdkVersion() {
		return AceParameters.getInstance().getSdkVersion();
	}

	public String getMemberKey() {
		return AceParameters.getInstance().getMemberKey();
	}

	public String getAmount() {
		return AceParameters.getInstance().getAmount();
	}

	public String getMemberId() {
		return AceParameters.getInstance().getMemberId();
	}

	public String getRequestId() {
		return AceParameters.getInstance().getRequestId();
	}

	public String getUrl() {
		return AceParameters.getInstance().getUrl();
	}

	public String getStoredCookie() {
		return AceParameters.getInstance().getInstallReferrer();
	}

	public String getPayment() {
		return AceParameters.getInstance().getPayment();
	}

	public String getRegisterId() {
		return AceParameters.getInstance().getSessionState().getGetRandom();
	}

	public Date getRegisterDate() {
		return AceParameters.getInstance().getSessionState().getGetDate();
	}

	public String getVisitId() {
		return AceParameters.getInstance().getVisitState().getRandom6PcStamp();
	}

	public Date getLastVisitDate() {
		return AceParameters.getInstance().getVisitState().getPcStampDate();
	}

	public String getUpdateDate() {
		return AceParameters.getInstance().getSessionState().getRTimestamp();
	}

	public void setContentType(String contentType) {
		AceParameters.getInstance().setContentType(contentType);
	}

	public String getContentType() {
		return AceParameters.getInstance().getContentType();
	}

	public Date getVtDate() {
		return AceParameters.getInstance().getVisitState().getVtsDate();
	}

	public int getVtVisitCount() {
		return AceParameters.getInstance().getVisitState().getVisitCount();
	}

	public String getVtId() {
		return AceParameters.getInstance().getVisitState().getRandom6Vts();
	}

	public String getSourceName() {
		return AceParameters.getInstance().getSource();
	}

	public String getSyncStatus() {
		return AceParameters.getInstance().getSyncStatus();
	}

	public void setKeyword(String value) {
		AceParameters.getInstance().setKeyword(value);
	}

	public void setLinkName(String linkName) {
		setAppUrl(linkName);
	}

	public void setStatusJson(JSONObject json) {
		// Persists a session state object through saveSessionState; putObjects uses this for the
		// "ac1_willUpdateSt" value.
		AceParameters.getInstance().saveSessionState(json);
	}

	public void setParamsJson(JSONObject json) {
		// Persists a visit state object through saveVisitState. Each record*, setVtVisit,
		// setLastVisit and setFirstVisit call ends here.
		AceParameters.getInstance().saveVisitState(json);
	}

	/**
	 * Holder class for the instance; it is initialized only when getInstance first reads INSTANCE.
	 */
	private static class SingletonHolder {
		private static final ParameterStore INSTANCE = new ParameterStore();
	}
}
