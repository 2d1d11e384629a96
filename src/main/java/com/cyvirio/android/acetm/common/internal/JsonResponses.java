/*
 * Converts org.json values into Java collections or ACProduct lists and rebuilds JSONArrays with
 * entries removed. It also reads a JSON object from SharedPreferences and builds the success and
 * failure result objects. Every result carries taskHash, code, result and message. When no hash is
 * given, System.nanoTime() written as a string is used instead. A success result also gets a
 * "response" produced by RequestContext.buildPayload, but only when SDK state exists and a
 * response was passed.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvirio.ace.ACProduct;
import com.cyvirio.ace.common.config.ACESdkBase.ResultCode;
import com.cyvirio.ace.common.config.ACESdkFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 관련 유틸리티 클래스
 */

public final class JsonResponses {
	private static final String logTag = "aaa";

	
	/**
	 * Entries that are not objects (numbers, strings, nested arrays, null) are dropped. If such
	 * entries exist, the list indexes no longer line up with the source array's indexes.
	 */
	private static List<JSONObject> toJsonObjectList(final JSONArray ja) {
		int count = ja.length();
		List<JSONObject> destination = new ArrayList<>(count);
		
		for (int i = 0; i < count; i++) {
			JSONObject obj = ja.optJSONObject(i);
			if (obj != null) {
				destination.add(obj);
			}
		}
		
		return destination;
	}
	
	
	/**
	 * Indexes refer to the object-only list from toJsonObjectList. An out-of-range start or count
	 * throws IndexOutOfBoundsException. The input array is left unmodified and a new one is
	 * returned.
	 */
	public static JSONArray removeRange(final int start, final int count, final JSONArray ja) throws IndexOutOfBoundsException, UnsupportedOperationException {
		List<JSONObject> jol = toJsonObjectList(ja);
		SdkLog.verbose(logTag, String.format(Locale.getDefault(), "startIndex: %d, count: %d", start, count));

		for (int i = 0; i < count; i++) {
			SdkLog.verbose(logTag, String.format(Locale.getDefault(), "(count - 1) + (startIndex - i): %d", (count - 1) + (start - i)));

			// Deletes from the highest index down, so earlier removals never shift later targets;
			// e.g. start 2, count 3 removes index 4, then 3, then 2.
			jol.remove((count - 1) + (start - i));
		}
		
		JSONArray destination = new JSONArray();
		for (JSONObject obj: jol) {
			destination.put(obj);
		}
		
		return destination;
	}


	/**
	 * Like removeRange for a single index of the object-only list. An out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public static JSONArray removeAt(final int index, final JSONArray ja) {
		List<JSONObject> jol = toJsonObjectList(ja);
		jol.remove(index);
		
		JSONArray destination = new JSONArray();
		for (JSONObject obj: jol) {
			destination.put(obj);
		}
		
		return destination;
	}
	
	
	/**
	 * Each element needs all six keys. A missing key, a non-object element or a non-integer
	 * quantity throws JSONException, which ends the loop: products parsed before the bad element
	 * are returned and later ones are dropped. A null array gives an empty list.
	 */
	public static ArrayList<ACProduct> toProducts(JSONArray ja) {
		ArrayList<ACProduct> lst = new ArrayList<>();
		
		if (ja != null) {
			try {
				for (int _idx = 0; _idx < ja.length(); _idx++) {	
					JSONObject jObj = ja.getJSONObject(_idx);
					
					String name = jObj.getString("name");
					String category = jObj.getString("category");
					String price = jObj.getString("price");
					int quantity = jObj.getInt("quantity");
					String productId = jObj.getString("productId");
					String optionCodeName = jObj.getString("optionCodeName");
					
					ACProduct product = new ACProduct(name, category, price, quantity, productId, optionCodeName);
					lst.add(product);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		
		return lst;
	}
	
	
	/**
	 * The cast holds because a JSONArray argument always comes back from convertJsonValue as a
	 * List.
	 */
	public static List<Object> toList(final JSONArray ja) throws JSONException {
		return (List<Object>)convertJsonValue(ja);
	}


	/**
	 * Works recursively. Arrays become ArrayLists, objects become HashMaps (key order is not
	 * kept), JSONObject.NULL becomes Java null, and strings, numbers and booleans pass through;
	 * e.g. {"a":[1,null]} gives a map where a -> [1, null].
	 */
	private static Object convertJsonValue(Object jsonValue) throws JSONException {
		if (jsonValue instanceof JSONArray) {
			List<Object> lst = new ArrayList<>();
			JSONArray ja = (JSONArray)jsonValue;
			int count = ja.length();
			
			for (int i = 0; i < count; i++) {
				lst.add(convertJsonValue(ja.get(i)));
			}
			
			return lst;
		} else if (jsonValue instanceof JSONObject) {
			Map<String, Object> map = new HashMap<>();
			JSONObject jo = (JSONObject)jsonValue;
			Iterator<String> keys = jo.keys();

			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, convertJsonValue(jo.get(key)));
			}

			return map;
		}

		return JSONObject.NULL.equals(jsonValue) ? null : jsonValue;
	}
	public static Map<String, Object> toMap(final JSONObject jo) throws JSONException {
		return (Map<String, Object>)convertJsonValue(jo);
	}
	
	/**
	 * Returns the stored object, or a new empty one when the key is absent and the default is
	 * empty. Malformed text makes the JSONObject constructor throw JSONException, which is
	 * declared and reaches the caller. Only runtime exceptions are caught and turned into an empty
	 * object.
	 */
	public static JSONObject loadJsonPreference(final SharedPreferences pref, String key, String defaultValue) throws JSONException {
		
		final String valueString = pref.getString(key, defaultValue);
		
		try {
			JSONObject savedValue = null;
			
			if (!TextUtils.isEmpty(valueString)) {
				savedValue = new JSONObject(valueString);
			}
			
			if (savedValue != null) {
				return savedValue;
			}
		} catch (RuntimeException ex) {
			RemoteLogger.logAssert(logTag, new ErrorReport(ex, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", key)).toString());
			return new JSONObject();
		}
		
		return new JSONObject();
	}


	/**
	 * A null throwable gives a null message, which buildFailure replaces with "Don't know to
	 * cause".
	 */
	public static JSONObject failureFromThrowable(final ResultCode code, final Throwable ex) {
		return buildFailureWithHash(null, code, ex != null ? ex.getMessage(): null);
	}


	public static JSONObject failureFromMessage(final ResultCode code, final String message) {
		return buildFailureWithHash(null, code, message);
	}


	/**
	 * With no message and no response, the message becomes "done" and no "response" key is added.
	 */
	public static JSONObject buildSuccess(final int source) throws JSONException {
		return buildResultWithHash(source, null, ResultCode.Success, null, null);
	}


	public static JSONObject buildSuccessWithResponse(final int source, final String taskHash, final HttpResponse response) throws JSONException {
		JSONObject jo = null;

		if (response != null) {
			jo = response.toJson();
		}

		return buildResultWithHash(source, taskHash, ResultCode.Success, null, jo);
	}


	public static JSONObject buildSuccessWithJson(final int source, final String taskHash, final JSONObject jo) throws JSONException {
		return buildResultWithHash(source, taskHash, ResultCode.Success, null, jo);
	}


	public static JSONObject buildSuccessWithMessage(final int source, final String message) throws JSONException {
		return buildResultWithHash(source, null, ResultCode.Success, message, null);
	}


	public static JSONObject buildResultWithCode(
		final int source,
		final ResultCode code,
		final String message,
		final JSONObject response
	) throws JSONException {
		return buildResultWithHash(source, null, code, message, response);
	}


	public static JSONObject buildResultWithHash(
		final int source,
		final String taskHash,
		final ResultCode code,
		final String message,
		final JSONObject response
	) throws JSONException {
		// An empty or null taskHash is replaced by the current System.nanoTime() as a decimal
		// string, e.g. "123456789012".
		return TextUtils.isEmpty(taskHash) ? buildResult(source, String.valueOf(System.nanoTime()), code, message, response) : buildResult(source,
			taskHash, code, message, response);
	}


	public static JSONObject buildFailureWithHash(final String taskHash, final ResultCode code, String message) {
		return TextUtils.isEmpty(taskHash) ? buildFailure(String.valueOf(System.nanoTime()), code, message) : buildFailure(taskHash, code,
			message);
	}


	/**
	 * Catches JSONException itself, unlike buildResult, so it returns whatever keys were put
	 * before an error. code must be non-null because getCode is called on it.
	 */
	public static JSONObject buildFailure(final String taskHash, final ResultCode code, String message) {
		JSONObject result = new JSONObject();
		
		try {
			result.put("taskHash", taskHash);
			result.put("code", code.getCode());
			result.put("result", "fail");
			result.put("message", TextUtils.isEmpty(message) ? "Don't know to cause" : message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}


	public static JSONObject buildResult(
		final int source,
		final String taskHash,
		final ResultCode code,
		String message,
		final JSONObject response
	) throws JSONException {
		JSONObject wrapper = new JSONObject();
		wrapper.put("taskHash", taskHash);
		wrapper.put("code", code.getCode());
		wrapper.put("result", "success");
		wrapper.put("message", TextUtils.isEmpty(message) ? "done" : message);

		RequestContext context = ACESdkFacade.getState();

		// Without SDK state or a response, the result has no "response" key at all rather than a
		// null one.
		if (context != null && response != null) {
			wrapper.put("response", context.buildPayload(source, response));
		}

		return wrapper;
	}
}
