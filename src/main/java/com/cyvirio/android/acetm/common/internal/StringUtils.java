/*
 * Static helpers for emptiness and key checks, query extraction and URL encoding. encode reports
 * failures through RemoteLogger and then returns its input.
 */
package com.cyvirio.android.acetm.common.internal;

import com.cyvirio.ace.common.config.ACESdkFacade;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 문자열 도우미.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return null 이나 "" 이면 true
     */
    public static boolean isEmpty(final String value) {
        return value == null || value.length() == 0;
    }

    /**
     * 키 형식 확인: 비어 있지 않고 공백 문자를 포함하지 않아야 한다.
     */
    public static boolean isValidKey(final String key) {
        if (isEmpty(key)) {
            return false;
        }
        // Any character that Character.isWhitespace accepts, including tab and newline, makes the
        // key invalid, so "AK 1" fails.
        for (int i = 0; i < key.length(); i++) {
            if (Character.isWhitespace(key.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return URL 의 쿼리 부분("?" 제외, "#" 앞까지), 없으면 ""
     */
    public static String extractQuery(final String url) {
        if (isEmpty(url)) {
            return "";
        }
        final int start = url.indexOf('?');
        if (start < 0) {
            return "";
        }
        final int end = url.indexOf('#', start);
        // Example: for a?x=1&y=2#top, start is 1 and end is 9, giving x=1&y=2. A URL ending in ?
        // gives an empty string.
        return end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
    }

    /**
     * @return ACESdkFacade.CHARSET_NAME 으로 URL 인코딩한 값
     */
    public static String encode(final String value) {
        try {
            // URLEncoder encodes a space as +, not %20.
            return URLEncoder.encode(value, ACESdkFacade.CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            RemoteLogger.logAssert("sut", new ErrorReport(e, "encode 과정에 예외 발생").toString());
            // If the charset is unsupported, the value comes back unencoded.
            return value;
        }
    }
}
