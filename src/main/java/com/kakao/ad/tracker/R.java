package com.kakao.ad.tracker;

/**
 * The type R.
 */
public final class R {
	private R() {}
}
