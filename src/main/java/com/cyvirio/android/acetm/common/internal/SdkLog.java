package com.cyvirio.android.acetm.common.internal;

/**
 * SDK 로그 출력
 */
public final class SdkLog
{
	/**
	 * Messages below this level are dropped. The default is INFO, so debug and verbose output stay
	 * off unless setLevel lowers it.
	 */
	private static int				level	= SdkLog.INFO;	// 디폴트 설정.

	public static final int			VERBOSE	= android.util.Log.VERBOSE;

	public static final int			DEBUG	= android.util.Log.DEBUG;

	public static final int			INFO	= android.util.Log.INFO;

	public static final int			WARN	= android.util.Log.WARN;
	public static final int			ERROR	= android.util.Log.ERROR;
	public static final int			ASSERT	= android.util.Log.ASSERT;

	/**
	 * @return current Log Level
	 */
	static int getLevel()
	{
		return level;
	}


	/**
	 * Log Level Setting
	 *
	 * @param v
	 */
	public static void setLevel(int v)
	{
		level	= v;
	}


	public static void debug(String tag, String msg)
	{
		debug(tag, msg, null);
	}


	/**
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void debug(String tag, String msg, Throwable tr)
	{
		print(SdkLog.DEBUG, tag, msg, tr);
	}


	/**
	 * @param tag
	 * @param msg
	 */
	public static void error(String tag, String msg)
	{
		error(tag, msg, null);
	}


	/**
	 *
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void error(String tag, String msg, Throwable tr)
	{
		print(SdkLog.ERROR, tag, msg, tr);
	}


	public static void info(String tag, String msg)
	{
		info(tag, msg, null);
	}


	public static void info(String tag, String msg, Throwable tr)
	{
		print(SdkLog.INFO, tag, msg, tr);
	}


	public static void verbose(String tag, String msg)
	{
		verbose(tag, msg, null);
	}


	public static void verbose(String tag, String msg, Throwable tr)
	{
		print(SdkLog.VERBOSE, tag, msg, tr);
	}


	/**
	 *
	 * @param requestLevel
	 * @return 현재 레벨에서 출력되는지 여부
	 */
	public static boolean isLoggable(int requestLevel)
	{
		// Levels follow android.util.Log ordering, VERBOSE lowest and ASSERT highest.
		return (requestLevel >= level);
	}


	/**
	 * 상세 로깅 여부 체크
	 *
	 * @return
	 */
	public static boolean isVerbose()
	{
		// True only when the level is exactly VERBOSE.
		return (SdkLog.getLevel() == SdkLog.VERBOSE);
	}


	public static void logAssert(String tag, String msg)
	{
		logAssert(tag, msg, null);
	}


	/**
	 *
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void logAssert(String tag, String msg, Throwable tr)
	{
		print(SdkLog.ASSERT, tag, msg, tr);
	}


	/**
	 * 메시지 앞에 "[SDK] " 를 붙이고, INFO 이상은 태그를 "[ACE]" 로 고정
	 *
	 * @param level
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void print(int level, String tag, String msg, Throwable tr)
	{
		if(!isLoggable(level))
			return;

		// A null message still prints the prefix, which is what the Throwable-only overloads rely
		// on.
		String	baseMsg	= "[SDK] ";

		if(null != msg)
			baseMsg	= "[SDK] " + msg;

		// INFO and above use one fixed tag, so the caller's tag appears only for verbose and debug
		// output.
		if(INFO <= level)
			tag	= "[ACE]";

		android.util.Log.println(level, tag, (null != tr) ? baseMsg + '\n' + android.util.Log.getStackTraceString(tr) : baseMsg);
	}


	/**
	 *
	 * @param level
	 * @param tag
	 * @param msg
	 */
	public static void println(int level, String tag, String msg)
	{
		print(level, tag, msg, null);
	}


	public static void logAssert(String tag, Throwable tr)
	{
		logAssert(tag, null, tr);
	}


	public static void warn(String tag, String msg)
	{
		warn(tag, msg, null);
	}


	public static void warn(String tag, String msg, Throwable tr)
	{
		print(SdkLog.WARN, tag, msg, tr);
	}


	/**
	 *
	 * @param tag
	 * @param tr
	 */
	public static void warn(String tag, Throwable tr)
	{
		warn(tag, null, tr);
	}
}
