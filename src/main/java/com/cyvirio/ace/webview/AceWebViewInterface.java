/*
 * Exposes three string methods to page JavaScript through Android's @JavascriptInterface bridge:
 * the device model, the SDK key from ACESdkFacade, and a JSON object of timestamps. getTS calls
 * ParameterStore.loadVisitTime before it reads the session and visit state, and only then builds
 * the "st" and "vt" fields.
 */
package com.cyvirio.ace.webview;

import android.os.Build;
import android.webkit.JavascriptInterface;

import com.cyvirio.ace.acone.parameter.AceParameters;
import com.cyvirio.ace.acone.parameter.ParameterStore;
import com.cyvirio.ace.common.config.ACESdkFacade;

import org.json.JSONObject;

/**
 * 웹뷰 자바스크립트 브릿지에 주입되는 인터페이스
 */

public final class AceWebViewInterface {
	public static final String INTERFACE_NAME = "_AceTM";
	private final static String logTag = AceWebViewInterface.class.getSimpleName();
  
	@JavascriptInterface
	public String getDevice() {
		return Build.MODEL;
	}
  
	@JavascriptInterface
	public String getKey() { 
		return ACESdkFacade.getKey();
	}

	@JavascriptInterface
	public String getTS() {
		// Stays "{}" if any step throws, because the exception is swallowed, so scripts get either
		// this or the built object, both valid JSON text.
		String tsString = "{}";
		try {
                ParameterStore.getInstance().loadVisitTime();
                JSONObject obj = new JSONObject();
                obj.put("st", AceParameters.getInstance().getSessionState().getTimestampSummary());
                obj.put("vt", AceParameters.getInstance().getVisitState().toCookieString());
                tsString = obj.toString();
    	} catch (Exception e) {
    	}
		return tsString;
	}
}
