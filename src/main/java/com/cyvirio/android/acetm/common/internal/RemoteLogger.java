/*
 * Sends SDK log records to a remote log service. logVerbose and logAssert lead into logPriority,
 * which checks for an LNC id, a send cap, a context and network access before it submits a
 * LogSendTask to the singleton's thread pool. On a pool thread, the task sets up a JsonHttpRequest
 * as a JSON POST to the policy's crash domain or the default log host, with a body built by
 * LogBodyProvider. The response or the failure is only written to logcat at debug level.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.ace.common.config.ACESdkFacade;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Log will be sent to the Log and Crash service.
 */
public final class RemoteLogger {

    private static final String TAG = "fdm";
    /**
     * Caps sends for the process; nothing in this class resets sendCount.
     */
    private static final int MAX_SEND_COUNT = 10;

    /**
     * Only changed inside the static synchronized logPriority, so the class lock guards it.
     */
    private static int sendCount = 0;
    /**
     * One pool per RemoteLogger, and the holder keeps a single instance; the pool is sized to the
     * processor count when that instance is first created.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors());

    /**
     * Maps an android.util.Log priority to its name; any value not listed, VERBOSE included, falls
     * back to "VERBOSE".
     */
    private static String priorityName(final int priority) {
        String name = "VERBOSE";
        switch (priority) {
            case Log.DEBUG: {
                name = "DEBUG";
                break;
            }
            case Log.INFO: {
                name = "INFO";
                break;
            }
            case Log.WARN: {
                name = "WARN";
                break;
            }
            case Log.ERROR: {
                name = "ERROR";
                break;
            }
            case Log.ASSERT: {
                name = "ASSERT";
                break;
            }
            default: {
                break;
            }
        }
        return name;
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param tag tag
     * @param msg message
     */
    public static void logVerbose(final String tag, final String msg) {
        logVerbose(tag, msg, null);
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param tag tag
     * @param msg message
     * @param tr  A Throwable
     */
    public static void logVerbose(final String tag, final String msg,
                               final Throwable tr) {
        logPriority(Log.VERBOSE, tag, msg, tr);
    }

    /**
     * Send a {@link Log#ASSERT} log message.
     *
     * @param tag tag
     * @param msg message
     */
    public static void logAssert(final String tag, final String msg) {
        // Unless SdkLog is verbose, the caller's tag is replaced by the platform name; the
        // three-argument overload keeps the tag it is given.
        logAssert(!SdkLog.isVerbose() ? ACESdkFacade.getPlatformName() : tag, msg, null);
    }

    /**
     * Send a {@link Log#ASSERT} log message.
     *
     * @param tag tag
     * @param msg message
     * @param tr  A Throwable
     */
    public static void logAssert(final String tag, final String msg,
                                 final Throwable tr) {
        logPriority(Log.ASSERT, tag, msg, tr);
    }

    static void logPriority(final int priority, final String tag, final String msg) {
        logPriority(priority, tag, msg, null);
    }

    /**
     * Class-level synchronization makes the checks and the counter increment atomic across
     * callers; the HTTP work itself runs later on a pool thread, outside this lock.
     */
    static synchronized void logPriority(final int priority, final String tag,
                            final String msg,
                            final Throwable tr) {
        // With no LNC id the call returns before the counter is touched, so it does not use up a
        // send.
        if (TextUtils.isEmpty(ServerConfig.getInstance().getLncId())) {
            if (SdkLog.isLoggable(Log.DEBUG)) {
                Log.d(TAG, "[SDK] appkey is empty");
            }
            return;
        }
        // The test runs before the increment, so counts 0 through 10 pass: at most 11 calls get
        // past this point per process.
        if (sendCount > MAX_SEND_COUNT) {
            if (SdkLog.isLoggable(Log.DEBUG)) {
                Log.d(TAG, "[SDK] LNC 전송 최대값을 초과 했습니다.");
            }
            return;
        }
        // Counted before the context and network checks, so a call that then finds no context or
        // no network still uses up one of the sends.
        sendCount++;

        final String priorityName = priorityName(priority);
        final Context context = ACESdkFacade.getContext();
        if (null == context) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            // When offline, the message goes only to local logcat, and only if the SDK log level
            // is below INFO (VERBOSE or DEBUG); otherwise it is dropped.
            if (SdkLog.getLevel() < Log.INFO) {
                Log.println(priority, tag, "{ \"network\": \"offline\" }");
                if (!TextUtils.isEmpty(msg)) {
                    Log.println(priority, tag, msg);
                }
            }
            return;
        }

        final LogSendTask logSendTask = new LogSendTask(msg, tag, priorityName, tr, priority);

        // Task가 등록되기 전,  RemoteLogger가 Destroy된 경우  확인.
        try {
            // A shut-down pool would reject the task, so the failure is logged instead of
            // submitting; RejectedExecutionException covers a shutdown that happens between this
            // check and submit.
            if (getInstance().executorService.isShutdown()
                || getInstance().executorService.isTerminated()) {
                if (getInstance().executorService.isShutdown()) {
                    getInstance().logSendFailure(new Exception("executorService is shutdowned."));
                } else if (getInstance().executorService.isTerminated()) {
                    getInstance().logSendFailure(new Exception("executorService is terminated."));
                }
            } else {
                getInstance().executorService.submit(logSendTask);
            }
        } catch (final RejectedExecutionException e) {
            getInstance().logSendFailure(e);
        } catch (final NullPointerException e) {
            getInstance().logSendFailure(e);
        }
    }

    /**
     * The response is only logged locally at debug level; nothing is retried or sent back to the
     * caller.
     */
    void logResponse(final HttpResponse response) {
        if (SdkLog.isLoggable(Log.DEBUG) && null != response) {
            Log.d(TAG, "[SDK] " + response.toString());
        }
    }

    void logSendFailure(final Throwable error) {
        if (SdkLog.isLoggable(Log.DEBUG) && null != error) {
            Log.d(TAG, "[SDK] LNC send failed", error);
        }
    }

    private RemoteLogger() {
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE the first time getInstance runs, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final RemoteLogger INSTANCE = new RemoteLogger();
    }

    static RemoteLogger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * An immutable snapshot of one log call, built on the caller's thread and read later by
     * LogBodyProvider on the pool thread.
     */
    static class LogSendTask implements Runnable {
        protected final String msg;
        protected final String tag;
        protected final String logType;
        protected final Throwable tr;
        protected final int priority;

        LogSendTask(final String msg, final String tag,
                    final String logType,
                    final Throwable tr, final int priority) {
            this.msg = msg;
            this.tag = tag;
            this.logType = logType;
            this.tr = tr;
            this.priority = priority;
        }

        @Override
        public void run() {
            // A fresh request per task; each provider set below replaces the matching HttpRequest
            // default for this request only.
            HttpRequest request = new JsonHttpRequest();
            request.setUrlProvider(new HttpRequest.UrlProvider() {
                @Override
                public String getUrl() {
                    // The crash domain the policy gave (Cp-Crash-Domain) wins over the default.
                    final String crashDomain = ServerConfig.getInstance().getCrashDomain();
                    if (!TextUtils.isEmpty(crashDomain)) {
                        return crashDomain;
                    }
                    // Fallback URL: the https scheme with ACESdkBase.DefaultValues.LOG_API_URL as
                    // the encoded authority.
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme("https")
                        .encodedAuthority(ACESdkBase.DefaultValues.LOG_API_URL);
                    return builder.build().toString();
                }
            });
            request.setMethodProvider(new HttpRequest.MethodProvider() {
                @Override
                public String getMethod() {
                    return "POST";
                }
            });

            request.setHeaderProvider(new HttpRequest.HeaderProvider() {
                @Override
                public ConcurrentHashMap<String, String> getHeaders() {
                    ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            });

            // HttpRequest calls getBody during request(), so the app fields and the LNC id are
            // read on the pool thread at send time, not when the log call was made.
            request.setBodyProvider(new LogBodyProvider(this));

            // Runs synchronously on the pool thread; either outcome is only logged, with no retry.
            request.request(new ResponseCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    getInstance().logResponse(response);
                }

                @Override
                public void onError(final Throwable error) {
                    getInstance().logSendFailure(error);
                }
            });
        }

        static class LogBodyProvider implements HttpRequest.BodyProvider {

            final LogSendTask sendTask;

            LogBodyProvider(final LogSendTask sendTask) {
                this.sendTask = sendTask;
            }

            @Override
            public JSONObject getBody() {
                JSONObject body = null;
                try {
                    body = new JSONObject();

                    // The "body" key is left out when the message is null or empty.
                    if (!TextUtils.isEmpty(sendTask.msg)) {
                        body.put("body", sendTask.msg);
                    }
                    body.put("host", ACESdkFacade.getKey());
                    body.put("logSource", sendTask.tag);
                    body.put("logType", sendTask.logType);
                    body.put("logVersion", "v2");
                    body.put("projectName", ServerConfig.getInstance().getLncId());
                    body.put("projectVersion", "02.04.01");
                    body.put("txtPlatform", "android");

                    final Context context = ACESdkFacade.getContext();
                    // App label, version and package name are only added when the facade still has
                    // a context.
                    if (null != context) {
                        body.put("txtAppName", DeviceInfo.getAppLabel(context));
                        body.put("txtAppVersion", DeviceInfo.getVersionName(context));
                        body.put("txtDomain", context.getPackageName());
                    }
                    if (null != sendTask.tr) {
                        body.put("txtStacktrace", Log.getStackTraceString(sendTask.tr));
                    }

                    // Echoes the JSON to logcat, pretty-printed with an indent of 2, when the SDK
                    // log level is VERBOSE or DEBUG.
                    if (SdkLog.getLevel() < Log.INFO) {
                        Log.println(sendTask.priority, sendTask.tag, body.toString(2));
                    }
                } catch (final JSONException ignored) {
                    // On a JSON error it returns null, and HttpRequest then opens the POST without
                    // output and sends no payload.
                    return null;
                }
                return body;
            }
        }
    }

}
