/*
 * Tests whether the caller is on Android's main looper thread, throws IllegalStateException when a
 * method runs on the wrong side, and runs a task on the main thread either at once or by posting
 * it.
 */
package com.cyvirio.android.acetm.common.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * <strong>스레드 관련</strong> 유틸리티 클래스
 * 
 * <ul>
 *     <li>현재 스레드가 UI스레드인지 또는 아닌지 여부를 체크</li>
 * </ul>
 * 
 */
public final class ThreadUtils {
	
	public static boolean isMainThread() {
		return Looper.getMainLooper().equals(Looper.myLooper());
	}
	public static void assertNotMainThread() {
		if (isMainThread()) {
			throw new IllegalStateException("Expected not to run on UI thread!");
		}
	}

	
	public static void assertMainThread() {
		if (!isMainThread()) {
			throw new IllegalStateException("Expected to run on UI thread!");
		}
	}
	
	
	/**
	 * Runs synchronously when already on the main thread. Otherwise the task is queued on the main
	 * looper and this returns before the task runs.
	 */
	public static void runOnMainThread(Runnable task) {
		if (!isMainThread()) {
			new Handler(Looper.getMainLooper()).post(task);
		} else {
			task.run();
		}
	}
}
