/*
 * Takes an install referrer string, can URL-decode it, and saves it into the SDK's RequestContext
 * when it differs from the value already stored. On a fresh save it copies the referrer's query
 * parameters into the context headers. onReferrerReceived is the public entry and asks for no
 * decoding. A referrer that is non-empty and decodes without error always ends with
 * ControlTower.enableSdk, whether or not it was new.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import com.cyvirio.ace.common.config.ACESdkFacade;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public final class InstallReferrerHandler {
	private static final String logTag = "anb";

	/**
	 * 필요한 경우 referrer를 디코딩하여 저장하고, 새로 저장된 경우 그 값을 SDK 상태에 반영합니다.
	 *
	 * @param referrer     전달받은 referrer 값
	 * @param isNeedDecoding URL 디코딩이 필요한지 여부
	 */
	private static void handleReferrer(String referrer, Boolean isNeedDecoding) {
		if (TextUtils.isEmpty(referrer)) {
			SdkLog.debug(logTag, "referrer is null.");
			return;
		}
		
		if (isNeedDecoding) {
			try {
				referrer = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				RemoteLogger.logAssert(logTag, new ErrorReport(e, "failed decoding 'referrer'.").toString());
				return;
			}
		}
		
		// Checked again because referrer may now hold the decoded result.
		if (TextUtils.isEmpty(referrer)) {
			SdkLog.debug(logTag, "result is null or empty at decoding 'referrer'.");
			return;
		}
		
		SdkLog.debug(logTag, "resultDecode: " + referrer);
		// A true result skips the header update below but still reaches enableSdk.
		boolean isDuplicateInstallReferrer = saveReferrer(referrer);
		SdkLog.debug(logTag, "_isDuplicateInstallReferrer: " + isDuplicateInstallReferrer);
		
		if(!isDuplicateInstallReferrer) {
			final RequestContext context = ACESdkFacade.getState();
			
			if (context != null) {
				// Only a newly stored referrer gets here, so the same value delivered again does
				// not add its parameters to the headers a second time.
				Map<String, String> queryParams = DeviceInfo.parseQueryParams(referrer);
				context.putHeaders(queryParams);
			}
		} else {
			SdkLog.debug(logTag, "Not update referrer");
		}
		
		// Reached for every non-empty referrer that decoded, new or duplicate.
		ControlTower.enableSdk();
	}
	
	
	/**
	 * Passes false, so the referrer is used exactly as received, with no URL decoding.
	 */
	public static void onReferrerReceived(String referrer) {
		InstallReferrerHandler.handleReferrer(referrer, false);
	}
	
	
	/**
	 * Returns true when nothing was stored: an empty referrer, no SDK state, a value equal to the
	 * saved one ignoring case, or a failed setInstallReferrer.
	 */
	private static boolean saveReferrer(String referrer) {
		if(TextUtils.isEmpty(referrer)) return true;
		
		final RequestContext context = ACESdkFacade.getState();

		if(context == null) return true;
		
		final String savedReferrer = context.getInstallReferrer();
		
		// First save: no referrer is stored yet.
		if(StringUtils.isEmpty(savedReferrer)) {
			try {
				SdkLog.debug(logTag, "referrer: >>" + referrer + "<<" + " 로 첫 저장 합니다.");
				context.setInstallReferrer(referrer);
				return false;
			} catch (Exception ex) {
				RemoteLogger.logAssert(logTag, new ErrorReport(ex, "setInstallReferrer() 과정에 Exception 예외 발생").toString());
			}
		} else if (!savedReferrer.equalsIgnoreCase(referrer)) {
			try {
				SdkLog.debug(logTag, "Will be update referrer: >>" + referrer + "<<");
				context.setInstallReferrer(referrer);
				return false;
			} catch (Exception ex) {
				RemoteLogger.logAssert(logTag, new ErrorReport(ex, "setInstallReferrer() 과정에 Exception 예외 발생").toString());
			}
		}
		
		// Reached on a case-insensitive match or after setInstallReferrer threw. Both report a
		// duplicate, so handleReferrer leaves the headers unchanged.
		return true;
	}
}
