/*
 * Maps a string to ACEMaritalStatus by comparing it, ignoring case, with the names of Married and
 * Single; null, empty or any other text yields Unknown.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;

/**
 * 문자열을 결혼 여부(ACEMaritalStatus) 값으로 변환합니다.
 */
public final class MaritalStatusParser {
	
	public static ACEPublicStaticConfig.ACEMaritalStatus parseMaritalStatus(String value) {
		if (TextUtils.isEmpty(value)) {
			return ACEPublicStaticConfig.ACEMaritalStatus.Unknown;
		} else if (value.equalsIgnoreCase(ACEPublicStaticConfig.ACEMaritalStatus.Married.getName())) {
			return ACEPublicStaticConfig.ACEMaritalStatus.Married;
		} else if (value.equalsIgnoreCase(ACEPublicStaticConfig.ACEMaritalStatus.Single.getName())) {
			return ACEPublicStaticConfig.ACEMaritalStatus.Single;
		} else {
			return ACEPublicStaticConfig.ACEMaritalStatus.Unknown;
		}
	}
}
