/*
 * Small helpers that turn arrays or collections into lists, format a double with two decimals, and
 * decode a string's bytes again as UTF-8.
 */
package com.cyvirio.android.acetm.common.internal;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class ValueUtils {
	
	public static boolean isArrayOrCollection(Object value) {
		return value.getClass().isArray() || (value instanceof Collection);
	}
	
	
	/**
	 * An Object array gives a fixed-size list backed by that array. A primitive array such as
	 * int[] fails the cast with ClassCastException. Any other value gives an empty list, and null
	 * throws at getClass.
	 */
	public static List<Object> toList(Object value) {
		List<Object> valueList = new ArrayList<>();

		if(value.getClass().isArray()) {
			valueList = Arrays.asList((Object[])value );
		} else if(value instanceof Collection) {
			valueList = new ArrayList<>((Collection<?>)value);
		}
		
		return valueList;
	}
	
	
	/**
	 * Uses the default locale, so 3.14159 becomes "3.14" or "3,14" depending on it.
	 */
	public static String formatDecimal(final double value) {
		return String.format(Locale.getDefault(), "%.2f", value);
	}
	
	
	/**
	 * Encodes with the platform default charset and then decodes as UTF-8, so the result equals
	 * the input only when that default is UTF-8.
	 */
	public static String reencodeUtf8(String before) throws UnsupportedEncodingException {
		return new String(before.getBytes(),"UTF-8");
	}
}
