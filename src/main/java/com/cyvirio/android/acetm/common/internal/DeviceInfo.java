/*
 * Static helpers that gather device and app facts for log payloads: OS and SDK versions, a compact
 * device name, screen size in dp, IP address, language, install time, app label and version name.
 * They also run a background ad id lookup and build, join, trim and parse URL query strings. The
 * class holds no mutable state, only a log tag and a fallback IP. Many methods catch any
 * exception, log it through RemoteLogger or SdkLog, and return a fixed fallback, so callers get a
 * value instead of an exception.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 단말기에 대한 가변 테이터 값을 획득
 */
public final class DeviceInfo
{
    private static final String	tag			= "rte";

    /**
     * IP 값 획득 실패 시 default 값.
     */
    private static final String FAILED_IP_ADDR = "0.0.0.0";

    /**
     * Build.VERSION.RELEASE.split(".") [0] + '.' + [1 ]
     *
     * @return Android 3.0, Android 4.1
     */
    public static String getAndroidVersion()
    {
        // The dot is escaped because split takes a regular expression; an unescaped "." would
        // match every character and leave an empty array, so arr[0] would fail.
        String[] arr = Build.VERSION.RELEASE.split("\\.");

        // Keeps only major and minor: "4.1.2" gives "Android 4.1", while a single-part release
        // such as "10" gives "Android 10".
        return "Android " + (arr.length > 1 ? arr[0] + '.' + arr[1] : arr[0]);

    } // end method getAndroidVersion()


    /**
     *
     * @return 패키지명을 제외하고 '.' 을 '/' 로 바꾼 context 클래스 경로, 실패 시 빈 문자열
     */
    public static String getClassPath(final Context context)
    {
        String	retVal	= "";

        try
        {
            // Strips the package prefix and turns dots into slashes: class
            // com.example.app.ui.MainActivity in package com.example.app becomes
            // "ui/MainActivity".
            retVal	= context.getClass().getName();
            retVal	= retVal.replace(context.getPackageName()+".", "");
            retVal	= retVal.replaceAll("\\.", "/");
        }
        catch(Exception ex)
        {
            // This failure is logged locally through SdkLog rather than RemoteLogger, and the
            // empty string is returned.
            SdkLog.error(tag, new ErrorReport(ex,"context 이름을 얻지 못 했습니다.").toString());
            return "";
        }

        return retVal;

    } // end method getClassPath()


    /**
     *
     * @param context context from app
     * @return Install time or apk update time in millis
     */
    public static long getInstallTime(final Context context)
    {
        long retvalInTimeMillis = 0L;

        try
        {
            final Context ctx = context.getApplicationContext();

            PackageManager pm = ctx.getPackageManager();
            String packageName = context.getPackageName();

            // getFirstInstallTime returns -1 when the package lookup fails; only then is the APK
            // file's modification time used instead.
            retvalInTimeMillis = getFirstInstallTime(pm, packageName);

            if( retvalInTimeMillis < 0)
                retvalInTimeMillis = getApkUpdateTime(pm, packageName);

        }
        catch (Exception ex)
        {
            // On an exception the result stays 0.
            RemoteLogger.logAssert(tag, new ErrorReport(ex, "getInstallUnixTimeStamp 실패 했습니다.").toString());
        }

        return retvalInTimeMillis;

    }


    /**
     * TelephonyManager.getSimOperator() 값을 얻는다.
     *
     * @return country code + network operator code
     */
    public static String getSimOperator(final Context context)
    {
        String retVal = "";

        try
        {
            TelephonyManager tmgr = null;

            tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // If the telephony service is unavailable the result stays the empty string.
            if (null != tmgr)
                retVal = tmgr.getSimOperator();

        } // end try
        catch (Exception ex)
        {
            RemoteLogger.logAssert(tag, new ErrorReport(ex, "네트워크 사업자 정보를 얻지 못 했습니다.").toString());
        }

        return retVal;

    } // end method getSimOperator


    /**
     * 6자리 랜덤 숫자 문자열 생성기.
     *
     * @return 0 으로 채운 6자리 랜덤 값
     */
    public static String generateRandomCode()
    {
        // nextInt(1000000) yields 0 to 999999 and %06d pads to six digits, so 42 becomes "000042";
        // Locale.US keeps the digits ASCII whatever the device locale.
        int randomValue = new Random().nextInt(1000000);
        return String.format(Locale.US,"%06d", randomValue);
    }

	public static String getInfoString() {
		return buildInfoJson().toString();
	}

	/**
	 * Builds the small SDK info object from getSdkVersion and a fixed patch tag; a JSONException
	 * is only printed, so the object may come back with fewer keys.
	 */
	public static JSONObject buildInfoJson() {
		JSONObject infoJson = new JSONObject();
		try {
			infoJson.put("version", DeviceInfo.getSdkVersion());
			infoJson.put("patch", "rev01");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infoJson;
	}

    /**
     * SDK 버전을 구한다.
     * @return XX.XX.XX. major, minor patch revison
     */
    public static String getSdkVersion() {
        return "02.04.01";

    }// end method getSdkVersion()


    /**
     * 문자(letter)만 남긴다.
     * @return 문자만으로 이루어진 문자열, 실패 시 빈 문자열
     */
    private static String filterLetters(String str)
    {
        try
        {
            // Null and empty input both give the empty string.
            if(TextUtils.isEmpty(str))
                return "";

            StringBuilder strBuilder = new StringBuilder();

            char[] charArr = str.toCharArray();

            // Character.isLetter keeps letters of any script and drops digits, spaces, punctuation
            // and '+': "SM-G900F" becomes "SMGF".
            for (char eachLetter : charArr)
               if(Character.isLetter(eachLetter))
                   strBuilder.append(eachLetter);

            return strBuilder.toString();

        }catch(Exception ex)
        {
            RemoteLogger.logAssert(tag, new ErrorReport(ex, "filterOnlyLetter 실패 했습니다.").toString());

        }

        return "";

    }


	/**
	 * android.os.Build.MANUFACTURER, android.os.Build.MODEL
	 *
	 * @return a device name - "GalaxyS2"
	 */
	public static String getDeviceName()
	{
        try
        {
            final String manufacturer = android.os.Build.MANUFACTURER;
            final String model = android.os.Build.MODEL;

            // The prefix test is case-sensitive. When the model already starts with the
            // manufacturer, only the model is used and it is reduced to letters, so its digits are
            // lost; otherwise the manufacturer's letters are put in front of the raw model.
            if (model.startsWith(manufacturer))
            {
                String retVal = filterLetters(model);
                retVal =  retVal.replace(" ", "");
                return  retVal.replace("+", "");

            } else {

                // Here the model keeps its digits and only spaces and '+' are removed:
                // manufacturer "Google" with model "Pixel 7 Pro" gives "GooglePixel7Pro".
                String retVal = (filterLetters(manufacturer) + model).replace(" ", "");
                retVal = retVal.replace("+", "");

                return retVal;
            }

        } catch (Exception ex) // end if-else
        {
            RemoteLogger.logAssert(tag, new ErrorReport(ex, "디바이스 이름을 얻지 못 했습니다.").toString());
        }

		return "";

	} // end method getDeviceName()

	/**
	 * density 로 나눈 화면 크기
	 *
	 * @return 가로 * 세로 형식의 값 x * y
	 */
    public static String getScreenSize(Context context)
    {
        try
        {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Pixels are divided by density to get dp and truncated by the int cast: 1080 by 2340
            // pixels at density 2.75 gives "392*850".
            final int w = (int) (displayMetrics.widthPixels / displayMetrics.density);
            final int h = (int) (displayMetrics.heightPixels / displayMetrics.density);

            return w + "*" + h;

        } catch (Exception ex)
        {
            RemoteLogger.logAssert(tag, new ErrorReport(ex, "해상도 정보를 얻지 못 했습니다.").toString());
        }

        // Returned only when reading the display metrics throws.
        return "0*0";

    }

	/**
	 *
	 * @return 설정된 소스 IP, 없으면 단말의 현재 IP
	 */
    public static String getIpAddress()
	{
        // A non-empty source IP from ServerConfig takes precedence over the device address;
        // ServerConfig stores unset values as the empty string, which the isEmpty check treats as
        // absent.
        final String setupIp = ServerConfig.getInstance().getSourceIp();

        if(!TextUtils.isEmpty(setupIp))
            return setupIp;

        try
        {
            String ipAddrStr = NetworkUtils.getIpv4Address();

            // An empty result and an exception both yield FAILED_IP_ADDR, so the method always
            // returns a non-empty address string.
            if(TextUtils.isEmpty(ipAddrStr))
                return FAILED_IP_ADDR;

            else
                return ipAddrStr;

        }catch(Exception ex)
        {
            RemoteLogger.logAssert(tag, new ErrorReport(ex, "ip 를 얻지 못 했습니다.").toString());
            return FAILED_IP_ADDR;
        }
    }
    /**
	 * android.os.Build.VERSION.RELEASE 내의 “.”을 제거하여 출력한다 <br/>
	 * <br/>
	 * 2.0.3 -> 203
	 *
	 * @return Android Version
	 */
	public static String getOsVersion()
	{
		String retval = "Android";

		try
		{
			String releaseVer = android.os.Build.VERSION.RELEASE;

            if (null != releaseVer)
            {
                releaseVer  = releaseVer.trim();
                // Dots are removed after trimming, so "2.0.3" becomes "Android203" and "10"
                // becomes "Android10"; a null release leaves just "Android".
                releaseVer  = releaseVer.replaceAll("\\.", "");
                retval += releaseVer;
            }

		} catch (Exception ex)
		{
			RemoteLogger.logAssert(tag, new ErrorReport(ex, "os 정보를 얻는데 실패 했습니다.").toString());
		}

		return retval;

	} // end method getOsVersion()


    /**
     * 기본 Locale 의 언어 코드
     *
     * @return ko or en
     */
	public static String getLanguage()
    {
        String retVal = "ko";

        try
        {
            retVal = Locale.getDefault().getLanguage();

            // An empty language code falls through to the "ko" default, the same value returned
            // after an exception.
            if(!TextUtils.isEmpty(retVal))
                return retVal;

        }catch(Exception ex)
        {
            RemoteLogger.logAssert(tag, new ErrorReport(ex, "언어 정보를 얻지 못 했습니다.").toString());

        }

        return "ko";

    }


    /**
     * JSON 의 키와 값을 URL 쿼리 문자열로 변환한다.<br/>
     *
     * @param json 변환할 JSON
     * @return 쿼리 문자열
     */
    public static String toQueryString(JSONObject json)
    {
        Uri.Builder builderOfUri = new Uri.Builder();

        // The scheme and authority only let the builder form a full URI; the method returns just
        // its query part.
        builderOfUri.scheme("https").encodedAuthority("www.analytics.example");

        try {
            Iterator<?> keys = json.keys();
            while( keys.hasNext() ) { // json loop
                String key = (String)keys.next();

                // appendQueryParameter percent-encodes keys and values, and getString turns
                // non-string values such as numbers into text. If a JSONException stops the loop,
                // the parameters appended so far are still returned.
                builderOfUri.appendQueryParameter(key, json.getString(key));

            } // end json loop

        } catch(JSONException ex) {
            RemoteLogger.logAssert(tag, new ErrorReport(ex, "convertJSONToGetURL 과정에 예외 발생").toString());
        }

        return builderOfUri.build().getQuery();

    } // end method toQueryString


	/**
	 * @return 최초 설치 시간, 실패 시 -1
	 */
	private static long getFirstInstallTime(PackageManager pm, String packageName)
	{
		// The -1 result tells getInstallTime that the lookup failed, so it falls back to the APK
		// file time.
		long installTime = -1;

		try
		{
			PackageInfo pi = pm.getPackageInfo(packageName, 0);

			installTime = pi.firstInstallTime;
		} catch (Exception ignored) {
		}

		return installTime;

	} // end method getFirstInstallTime


    private static long getApkUpdateTime(final PackageManager pm, final String packageName)
    {
        // Stays 1 if the APK file is missing or the lookup throws.
        long apkUpdateTime = 1L;

		try
		{
            final ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);

            // sourceDir is the path of the installed base APK, so its modification time follows
            // the latest install or update.
            final File apkFile = new File(applicationInfo.sourceDir);

            if (apkFile.exists())
                apkUpdateTime = apkFile.lastModified();
        }
		catch (Exception ex)
		{
			RemoteLogger.logAssert(tag, new ErrorReport(ex, "apkUpdateTime 실패 했습니다.").toString());
		}

		return apkUpdateTime;

	} // end method getApkUpdateTime


	/**
     * @param context
     * @return 앱 라벨, 실패 시 빈 문자열
     */
    public static String getAppLabel(final Context context)
    {
        try
        {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;

            // A labelRes of 0 means there is no label resource, so the literal nonLocalizedLabel
            // is used; if that is null the resulting exception is swallowed and the empty string
            // returned.
            return ((stringId == 0) ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId));

        }catch(Exception ex)
        {

        }

        return "";

    }


	/*
	 * return versionName
	 *
	 * @param context
	 * @return versionName, 실패 시 빈 문자열
	 */
	public static String getVersionName(final Context context)
	{
		try
		{
			// 버전 이름 구하기
			PackageManager	pmgr	= context.getPackageManager();
			// Flags 0 requests the basic PackageInfo; any failure, including an unknown package
			// name, gives the empty string.
			PackageInfo		pinfo	= pmgr.getPackageInfo(context.getPackageName(), 0);

			return pinfo.versionName;
		}
		catch(Exception ignored)
		{
		}

		return "";
    }

    /**
     *
     * @param source getURL
     * @param appendStr ?a=10&
     * @return 합쳐진 쿼리, 둘 다 비어 있으면 null
     */
    static String appendQuery(final String source, final String appendStr)
    {
        String sourceTemp = null;

        // A leading '?' is stripped from each side before joining and one '?' is put back in
        // front: "?a=1" with "b=2" gives "?a=1&b=2", "a=1" with an empty addition gives "?a=1",
        // and two empty inputs give null.
        if( TextUtils.isEmpty(source))
        {
            if(!TextUtils.isEmpty(appendStr))
                sourceTemp = String.format(Locale.getDefault(), "?%s", appendStr);

        }
        else
        {
            // @note 2개 URL을 합치데 맨 앞의 ?는 지우고 합친다.
            sourceTemp = source.replaceFirst("^\\?", "");

            if(TextUtils.isEmpty(appendStr))
                sourceTemp = String.format(Locale.getDefault(),"?%s", sourceTemp);
            else
            {
                String appendStrTemp = appendStr.replaceFirst("^\\?", "");

                // An addition that was only "?" is empty after stripping, so no trailing '&' is
                // added.
                if(TextUtils.isEmpty(appendStrTemp))
                    sourceTemp = String.format(Locale.getDefault(),"?%s",sourceTemp);
                else
                    sourceTemp = String.format(Locale.getDefault(),"?%s&%s", sourceTemp, appendStrTemp);
            }
        }

        return sourceTemp;
    }
    /**
     * 128자를 넘는 문자열을 124자로 자르고 "..." 을 붙인다.
     *
     * @param rawString - 문자열
     * @return 128자 이하의 문자열
     */
    public static String truncateString(String rawString)
    {
        String				resultString	= rawString;

        if(!TextUtils.isEmpty(rawString))
            if(128 < rawString.length())
            {
                resultString	= rawString.substring(0, 128-4);

                resultString += "...";

                SdkLog.verbose(tag, String.format(Locale.getDefault(), "%s 을 줄입니다.", rawString));
            }

        return resultString;
    }

	/**
	 * @return a URL parameter's key and value. - x=100&y=300
	 */
	public static Map<String, String> parseQueryParams(String getURL)
	{
        SdkLog.debug(tag, String.format(Locale.getDefault(), "getURL: %s", getURL));

        // The query is placed behind an https scheme and host so that Uri can parse its parameters
        // and decode their escapes.
        Uri uri = Uri.parse(String.format(Locale.getDefault(),"https://%s?%s",
                "www.analytics.example", getURL));

        // TreeMap sorts by key, so "y=300&x=100" comes back as x=100 then y=300.
        TreeMap<String, String> treeMap	= new TreeMap<String, String>();//정렬을 위해

        Set<String> keySet = uri.getQueryParameterNames();

        for(String key : keySet)
        {
            // For a repeated key getQueryParameter gives the first value; a key without a value is
            // stored as the empty string.
            String value = uri.getQueryParameter(key);

            if(StringUtils.isEmpty(value))
                value = "";

            treeMap.put(key, value);
        }

        return treeMap;
    }

    public static Map<String, String> parseGetUrl(final String getURL)
    {
        // StringUtils.extractQuery takes the query out of a full URL before it is parsed.
        return parseQueryParams(StringUtils.extractQuery(getURL));
    }

    /**
     * 광고 아이디 비 동기 획득
     * @param context context
     * @param resultCallback
     */
    public static void fetchAdId(final Context context, final JsonCallback resultCallback){

        // AsyncTask.execute runs the lookup on a background thread, so resultCallback is called on
        // that thread, not on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                String adId; // 광고 아이디


                try {
                    final AdIdProvider.AdIdInfo adIdInfo = AdIdProvider.getAdIdInfo(context);

                    JSONObject retval = new JSONObject();
                    // isAdTrackingEnabled is the inverse of the limit flag and is set in every
                    // successful outcome.
                    retval.put("isAdTrackingEnabled", !adIdInfo.isLimitAdTrackingEnabled());

                    // All three outcomes go through onSuccess: tracking allowed with an id adds
                    // adid, tracking allowed without an id adds failMessage, and limited tracking
                    // adds a fixed adid.
                    if(!adIdInfo.isLimitAdTrackingEnabled()) {

                        adId = adIdInfo.getId();

                        if (!TextUtils.isEmpty(adId)) {
                            if (null != resultCallback) {
                                retval.put("adid",adId);
                                resultCallback.onSuccess(retval);
                            }
                        } else {
                            if (null != resultCallback) {
                                retval.put("failMessage","_adid is null or empty");
                                resultCallback.onSuccess(retval);
                            }
                        }
                    } else {
                        if(null != resultCallback) {
                            retval.put("adid","00000000-0000-0000-0000-000000000000");
                            resultCallback.onSuccess(retval);
                        }
                    }

                } catch (Exception e) {
                    // Any exception, including one from AdIdProvider, is logged and reported
                    // through failed(null); with a null callback every result is dropped.
                    RemoteLogger.logAssert(tag, new ErrorReport(e, "Occurred in adid done callback").toString());
                    if( null != resultCallback )
                        resultCallback.failed(null);
                } // end try-catch
            }
        });
    }
}
