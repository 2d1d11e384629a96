/*
 * Public static tracking entry points: each method packs its non-empty arguments into a
 * ConcurrentHashMap of named params, picks a numeric log source code, lets createTask turn that
 * code into a LogTask, and hands the task to submitTask, which queues it on a LogQueueListener.
 * Most methods get the listener from ACESdkFacade.getListenerProvider and report
 * GetQueueManagerFactoryIsNull through the callback when the provider is null, while initSdk and
 * trackJsonWithContext post to TaskQueue.getInstance instead. createTask returns null when the
 * policy check finds the SDK disabled or the code is unknown, and submitTask turns that null into
 * a DisableSDKOrDoNotImplementAPI failure. The intent-based methods derive the code from push
 * extras or from a deep-link URI query. Apart from the log tag the class keeps no state, and every
 * failure path checks the callback for null first, so a null callback drops failures silently.
 */
package com.cyvirio.ace.acone.parameter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvirio.ace.ACProduct;
import com.cyvirio.ace.ACSDK;
import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.ace.common.config.ACESdkFacade;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.internal.ControlTower;
import com.cyvirio.android.acetm.common.internal.DeviceInfo;
import com.cyvirio.android.acetm.common.internal.JsonResponses;
import com.cyvirio.android.acetm.common.internal.ListenerProvider;
import com.cyvirio.android.acetm.common.internal.LogQueueListener;
import com.cyvirio.android.acetm.common.internal.RemoteLogger;
import com.cyvirio.android.acetm.common.internal.SdkLog;
import com.cyvirio.android.acetm.common.internal.StringUtils;
import com.cyvirio.android.acetm.common.internal.TaskQueue;
import com.cyvirio.android.acetm.common.internal.LogTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * APIのエントリーポイントクラス
 */
public final class TrackingApi {
    /**
     * Maps a log source code to its task class. Several codes share one class, for example 110 and
     * 111 both map to CartTask, and the source is passed on so the task can tell them apart.
     */
    private static LogTask createTask(final int logSource, ConcurrentHashMap<String, Object> params, ICallbackOfACE callbackDoneWorkInterface) {
        // The enable check is made only when the code is not 1000 and checkCompletePolicy returns
        // true. When checkCompletePolicy returns false, no enable check happens and the switch
        // below builds the task regardless.
        if (logSource != 1000 && ControlTower.checkCompletePolicy()) {
            // 有効/無効命令を保持しているときへの場合、有効/無効を確認する
            // 無効の場合は、API操作を無視する
            // 初期化API操作の場合、有効/無効は参照しない
            if (!ControlTower.checkSdkEnabled()) {
                SdkLog.info(logTag, "disabled SDK.");
                // Returning null here rather than calling the callback leaves the reporting to
                // submitTask, so the caller gets DisableSDKOrDoNotImplementAPI, the same result
                // code as for an unknown source code.
                return null;
            }
        }
        LogTask logTask = null;
        // Each constructor receives the source code, the param map and the callback. Shared
        // classes tell their codes apart only by that source value: 170/171 reuse PageViewTask,
        // 1500/1600 share AceLogTask, and 3001/3210/3300 share ClickLogTask.
        switch (logSource) {
            case 100:       // ページビュー計測
                logTask = new PageViewTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 101:       // 商品閲覧計測
                logTask = new ProductInfoTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 102:
            case 103:
                // These two codes are reached only through trackOrder, where the caller supplies
                // the source value instead of the method fixing it.
                logTask = new PurchaseTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 110:
            case 111:
                logTask = new CartTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 130:       // リンクカウント計測
            case 131:       // 電話入力窓計測
                logTask = new MemberLinkTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 150:
            case 151:       // ユーザID計測
                // 150 comes from trackUserView and 151 from trackUserIdentity, so both user-ID
                // calls build the same task class.
                logTask = new UserIdRequestTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 152:       // ユーザプロファイル計測
                logTask = new UserProfileTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 170:
            case 171:       // カートペア計測
                // Both codes come from trackPairsProducts, with 171 when a product list is given
                // and 170 otherwise, and both build a PageViewTask rather than a dedicated cart
                // task.
                logTask = new PageViewTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 190:       // 内部検索計測
                logTask = new KeywordSearchTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 1000:      // SDK初期化
                logTask = new PolicyRequestTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 1500:      // コンテキスト付きjsonペイロード送信
                logTask = new AceLogTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 1600:      // jsonペイロード送信
                logTask = new AceLogTask(logSource, params, callbackDoneWorkInterface);
                break;
            case 3001:      // ディープリンク計測
            case 3210:      // プッシュ計測
            case 3300:      // ペイロードのキーワード計測
                // 3001 is set by dispatchIntent for a deep link, 3210 by dispatchIntent for push
                // extras, and 3300 by trackKeyword.
                logTask = new ClickLogTask(logSource, params, callbackDoneWorkInterface);
                break;
            default:
                // An unknown code, for example trackOrder called with source 999, is logged here
                // and leaves logTask null, which submitTask then reports as
                // DisableSDKOrDoNotImplementAPI.
                RemoteLogger.logAssert(logTag, "not implementation Task.");
                break;
        }
        return logTask;
    }

    /**
     * 電話入力窓計測
     *
     * @param context       コンテキスト
     * @param pageName      ページネーム
     * @param memberId      会員ID
     * @param tel           電話番号
     * @param callback コールバック
     */
    public static void trackTelephone(final Context context, final String pageName, final String memberId, final String tel, ICallbackOfACE callback) {
        // Each value is added only when present, because ConcurrentHashMap throws
        // NullPointerException on a null value. Empty strings are skipped as well, so a task sees
        // a missing key rather than a blank one.
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }

        if (!StringUtils.isEmpty(memberId)) {
            // The member ID goes under the key "memeberId". trackProductView, trackOrder,
            // trackProducts and trackLinkClick use this same key string, so a rename has to change
            // all of them together.
            params.put("memeberId", memberId);
        }

        if (!StringUtils.isEmpty(tel)) {
            params.put("tel", tel);
        }

        // When the provider is null, nothing is queued and GetQueueManagerFactoryIsNull is
        // reported. If the callback is also null, the call ends silently.
        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            // 131 builds a MemberLinkTask, the same class trackLinkClick gets with 130.
            LogTask logTask = createTask(131, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * 内部検索計測
     *
     * @param context   コンテキスト
     * @param pageName  ページネーム
     * @param keyword   検索キーワード
     * @param callback コールバック
     */
    public static void trackSearch(final Context context, final String pageName, final String keyword, ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            // 190 builds a KeywordSearchTask. An empty keyword does not stop the call: the task is
            // still created, just without a "keyword" entry.
            LogTask logTask = createTask(190, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * プッシュ、ディープリンク計測を Intent を解析し実行
     *
     * @param intent    インテントオブジェクト
     * @param callback コールバック
     */
    public static void handleIntent(final Intent intent, final ICallbackOfACE callback) {
        // Thin public wrapper over dispatchIntent. Push extras are checked before deep-link data,
        // and a null intent returns without touching the callback.
        dispatchIntent(intent, callback);
    }

    /**
     * ユーザID計測
     *
     * @param context   コンテキスト
     * @param pageName  ページネーム
     * @param userId    ユーザID
     * @param callback コールバック
     */
    public static void trackUserView(final Context context, final String pageName, final String userId, ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }

        if (!StringUtils.isEmpty(userId)) {
            // The user ID goes under "userID", the same key trackUserProfile and trackUserIdentity
            // use.
            params.put("userID", userId);
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            // The enable check and task choice happen here at call time, before the task reaches
            // the queue.
            LogTask logTask = createTask(150, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * queueManagerへのデータ受け渡し
     *
     * @param queueManager          queueManager    キュー
     * @param logTask               logTag          タスク
     * @param callback  ACEからのコールバック
     */
    public static void submitTask(final LogQueueListener queueManager, final LogTask logTask, final ICallbackOfACE callback) {
        // queueManager is called without a null check, so every caller passes either the listener
        // from a provider it has already checked or TaskQueue.getInstance(). A null logTask covers
        // both a disabled SDK and an unknown source code.
        if (logTask != null) {
            // Nothing is reported to the callback on this path; the callback was already handed to
            // the task's constructor in createTask.
            queueManager.onEvent(logTask);
        } else if (callback != null) {
            // 現在動作していないSDKへのAPI操作があった場合
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.DisableSDKOrDoNotImplementAPI, "Maybe disabled SDK or not implemented api."));
        }
    }

    /**
     * SDK初期化
     *
     * @param context       コンテキスト
     * @param callback コールバック
     */
    public static void initSdk(final Context context, ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }
        // Code 1000 skips the enable check in createTask, so initialization always yields a
        // PolicyRequestTask even when an earlier policy disabled the SDK.
        LogTask logTask = createTask(1000, params, callback);
        // Initialisation goes straight to TaskQueue instead of through ACESdkFacade.getListenerProvider, so
        // it does not depend on that config being available.
        submitTask(TaskQueue.getInstance(), logTask, callback);
    }

    /**
     * 商品閲覧計測
     *
     * @param context               コンテキスト
     * @param pageName              ページネーム
     * @param memberId              会員ID
     * @param productName           商品名
     * @param productCategoryName   商品カテゴリ名
     * @param productId             商品ID
     * @param productPrice          商品価格
     * @param callback         コールバック
     */
    public static void trackProductView(final Context context,
                                        final String pageName,
                                        final String memberId,
                                        final String productName,
                                        final String productCategoryName,
                                        final String productId,
                                        final String productPrice,
                                        ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }

        if (!StringUtils.isEmpty(memberId)) {
            params.put("memeberId", memberId);
        }

        if (!StringUtils.isEmpty(productName)) {
            params.put("productName", productName);
        }

        if (!StringUtils.isEmpty(productCategoryName)) {
            // The category is stored under "productCategory", a key that differs from the
            // parameter name.
            params.put("productCategory", productCategoryName);
        }

        if (!StringUtils.isEmpty(productId)) {
            params.put("productId", productId);
        }

        if (!StringUtils.isEmpty(productPrice)) {
            // The price stays a String here and is neither parsed nor range-checked before
            // queuing.
            params.put("productPrice", productPrice);
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            LogTask logTask = createTask(101, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * ECオーダー計測
     *
     * @param context        コンテキスト
     * @param pageName       ページネーム
     * @param memberId       会員ID
     * @param paymentMethod  支払い方法
     * @param orderNumber    オーダー番号
     * @param products       商品群
     * @param source         ログソース
     * @param callback  コールバック
     */
    public static void trackOrder(final Context context,
                                  final String pageName,
                                  final String memberId,
                                  final String paymentMethod,
                                  final String orderNumber,
                                  final List<ACProduct> products,
                                  final int source,
                                  ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }

        if (!StringUtils.isEmpty(memberId)) {
            params.put("memeberId", memberId);
        }

        if (!StringUtils.isEmpty(paymentMethod)) {
            params.put("paymentMethod", paymentMethod);
        }

        if (!StringUtils.isEmpty(orderNumber)) {
            params.put("orderNumber", orderNumber);
        }

        if (products != null) {
            // The product list is checked only for null, so an empty list is still put under
            // "product", unlike empty strings, which are dropped.
            params.put("product", products);
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            // The source comes from the caller. Values 102 and 103 map to PurchaseTask, and any
            // other value fails with DisableSDKOrDoNotImplementAPI through a null task.
            LogTask logTask = createTask(source, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * ECカート計測
     *
     * @param context   コンテキスト
     * @param source    ログソース
     * @param memberId  会員ID
     * @param products  商品リスト
     * @param callback コールバック
     */
    public static void trackProducts(final int source,
                             final Context context,
                             final String memberId,
                             final List<ACProduct> products,
                             ICallbackOfACE callback) {
        // Unlike the other tracking methods, this one takes the source code as its first
        // parameter, ahead of the context.
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(memberId)) {
            params.put("memeberId", memberId);
        }

        if (products != null) {
            // As in trackOrder, an empty product list is still stored; only null leaves "product"
            // out.
            params.put("product", products);
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            // The source comes from the caller. Values 110 and 111 map to CartTask, and any other
            // value fails through a null task.
            LogTask logTask = createTask(source, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * リンクカウント計測
     *
     * @param context       コンテキスト
     * @param pageName      ページネーム
     * @param linkName      リンク
     * @param memberId      会員ID
     * @param callback コールバック
     */
    public static void trackLinkClick(final Context context,
                               final String pageName,
                               final String linkName,
                               final String memberId,
                               ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }

        if (!StringUtils.isEmpty(linkName)) {
            params.put("linkName", linkName);
        }

        if (!StringUtils.isEmpty(memberId)) {
            params.put("memeberId", memberId);
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            // 130 builds a MemberLinkTask, shared with trackTelephone's 131.
            LogTask logTask = createTask(130, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * ペイロードのキーワード計測
     *
     * @param param    ペイロードのデータ
     * @param callback コールバック
     */
    public static void trackKeyword(final Map<String, String> param, final ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        // param is dereferenced directly, so it has to be non-null. Only a missing "kw" key fails
        // with DoNotFindKeyword; a present but empty value still submits a task with no "kw"
        // entry.
        if (param.containsKey("kw")) {
            String keyword = param.get("kw");
            if (!StringUtils.isEmpty(keyword)) {
                params.put("kw", keyword);
            }

            ListenerProvider listener = ACESdkFacade.getListenerProvider();
            if (listener != null) {
                // 3300 builds a ClickLogTask, the same class used for push (3210) and deep-link
                // (3001) intents.
                LogTask logTask = createTask(3300, params, callback);
                submitTask(listener.getListener(), logTask, callback);
            } else if (callback != null) {
                callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
            }
        } else {
            SdkLog.debug(logTag, "not contained kw key.");
            if (callback != null) {
                callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.DoNotFindKeyword, "not contained kw key."));
            }
        }
    }

    /**
     * インテントからキーワードを抽出しタスククラスを生成してキューへ追加する。
     *
     * @param intent Intent(Activity)
     * @param callback コールバック
     */
    private static void dispatchIntent(final Intent intent, final ICallbackOfACE callback) {
        // Zero means no log type has been decided yet. The push branch can set it to 3210, and the
        // deep-link branch to 3001.
        int source = 0;
        if (intent == null) {
            SdkLog.warn(logTag, "intent is null in activity.");
            // A null intent ends the call without invoking the callback, unlike the
            // no-push-and-no-link case further down, which reports NeitherDeeplinkAndPush.
            return;
        }

        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Pushログはここでキーワードの空判定のみ行う
            if (bundle.containsKey("kw")) {
                // kwキーから値を取得する
                String _push = bundle.getString("kw");
                // An empty or missing kw value leaves source at 0, so the deep-link check below
                // still runs.
                if (!TextUtils.isEmpty(_push)) {
                    params.put("kw", _push);
                    source = 3210;
                } else {
                    SdkLog.debug(logTag, "_push is empty.");
                }
            } else {
                SdkLog.debug(logTag, "not contain kw key in bundle.");
            }
        } else {
            SdkLog.debug(logTag, "bundle is null.");
        }

        // ログの識別子が決定できない場合はディープリンクを確認する
        if (source == 0) {
            Uri _uri = intent.getData();
            if (_uri != null) {
                String _query = _uri.getEncodedQuery();
                if (!TextUtils.isEmpty(_query)) {
                    // The raw encoded query string is handed to DeviceInfo.parseQueryParams to be
                    // split into key/value pairs.
                    Map<String, String> _values = DeviceInfo.parseQueryParams(_query);
                    if (_values.containsKey("kw")) {
                        String keyword = _values.get("kw");
                        if (!StringUtils.isEmpty(keyword)) {
                            params.put("kw", keyword);
                        }
                    } else {
                        SdkLog.debug(logTag, "not contain kw key in map.");
                    }
                    source = 3001;
                } else {
                    SdkLog.debug(logTag, "_query is empty.");
                }
            } else {
                SdkLog.debug(logTag, "_uri is null.");
            }
        }

        // ログの識別子が決定できない場合は処理を終了
        if (source == 0) {
            // Reaching here means there was neither a non-empty push kw nor a URI with a non-empty
            // query.
            SdkLog.debug(logTag, "_identifier is unknown.");
            if (callback != null) {
                callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.NeitherDeeplinkAndPush, "Maybe link and push neither."));
            }
            return;
        }

        // The provider is looked up only after the source is known, so an unrecognized intent
        // reports NeitherDeeplinkAndPush even when the provider is null.
        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            LogTask logTask = createTask(source, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * プッシュ通知計測を Activity を解析し実行
     *
     * @param context    コンテキスト
     * @param isGather   イベント送信を行うかどうかのフラグ
     * @param callback  コールバック
     */
    public static void handleActivity(Context context, boolean isGather, ICallbackOfACE callback) {
        // プッシュログ、ディープリンクログの送信
        if (context instanceof Activity) {
            // Only an Activity carries an intent to dispatch. Any other context, or null, skips
            // the push/deep-link step, and the callback is never used for it.
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            TrackingApi.dispatchIntent(intent, callback);
        }

        // ACSDKへイベントを送信
        if (isGather) {
            // The send below does not depend on the Activity check above, so it also runs for a
            // non-Activity or null context; the callback plays no part in it.
            final Context finalContext = context;
            // This event goes to ACSDK and is separate from the push and deep-link logs above, and
            // it is sent only when isGather is true.
            ACSDK.send(new IACParamsTrackEvent() {
                @Override
                public Context getContext() {
                    return finalContext;
                }

                @Override
                public String getEventName() {
                    // The event name is computed from the context each time getEventName is
                    // called, not captured when the event object is created.
                    return DeviceInfo.getClassPath(finalContext);
                }
            });
        }
    }

    /**
     * json形式のペイロードをそのまま送信
     *
     * @param payload 送信したいペイロード
     * @param callback  コールバック
     */
    public static void trackJson(JSONObject payload, final ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (payload != null) {
            // A null payload does not stop the call: the task is still built, just without a
            // "jsonObject" entry.
            params.put("jsonObject", payload);
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            // 1600 builds an AceLogTask, the same class trackJsonWithContext gets with 1500; only
            // the source code tells the two apart.
            LogTask logTask = createTask(1600, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * json形式のペイロードをそのまま送信
     *
     * @param context コンテキスト
     * @param payload 送信したいペイロード
     * @param callback  コールバック
     */
    public static void trackJsonWithContext(final Context context, JSONObject payload, final ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (context != null) {
            params.put("context", context);
        }

        if (payload != null) {
            params.put("jsonObject", payload);
        }

        // Unlike trackJson, this path skips ACESdkFacade.getListenerProvider and submits to TaskQueue
        // directly, so GetQueueManagerFactoryIsNull is never reported here.
        LogTask logTask = createTask(1500, params, callback);
        submitTask(TaskQueue.getInstance(), logTask, callback);
    }

    /**
     * ユーザプロファイル計測
     *
     * @param context       コンテキスト
     * @param pageName      ページネーム
     * @param userId        ユーザID
     * @param age           年齢
     * @param gender        性別
     * @param maritalStatus 婚姻ステータス
     * @param callback コールバック
     */
    public static void trackUserProfile(final Context context,
                                 final String pageName,
                                 final String userId,
                                 final Integer age,
                                 final ACEPublicStaticConfig.ACEGender gender,
                                 final ACEPublicStaticConfig.ACEMaritalStatus maritalStatus,
                                 ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }

        if (!StringUtils.isEmpty(userId)) {
            params.put("userID", userId);
        }

        if (age != null) {
            // Age, gender and marital status are stored as their Integer and enum objects, not
            // converted to strings, and null leaves the key out.
            params.put("age", age);
        }

        if (gender != null) {
            params.put("gender", gender);
        }

        if (maritalStatus != null) {
            params.put("maritalStatus", maritalStatus);
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            // 152 builds a UserProfileTask.
            LogTask logTask = createTask(152, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * ユーザ属性計測
     *
     * @param context   コンテキスト
     * @param pageName  ページネーム
     * @param userId    ユーザID
     * @param callback コールバック
     */
    public static void trackUserIdentity(final Context context, final String pageName, final String userId, ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }

        if (!StringUtils.isEmpty(userId)) {
            params.put("userID", userId);
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            // 151 builds a UserIdRequestTask, the same class as trackUserView's 150; the source
            // code is the only difference between the two calls.
            LogTask logTask = createTask(151, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * カートペア計測
     *
     * @param context  コンテキスト
     * @param pageName ページネーム
     * @param pairs    ペア
     * @param products 商品リスト
     * @param callback コールバック
     */
    public static void trackPairsProducts(final Context context, final String pageName, final Map<String, String> pairs, final List<ACProduct> products, ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }

        if (pairs != null) {
            // The pairs map is wrapped in a JSONObject before queuing, so the task receives JSON
            // under "pairs" rather than the Map itself.
            params.put("pairs", new JSONObject(pairs));
        }

        int src;
        // The source follows from whether products is null, not from its size. An empty list gives
        // 171, and only a null list gives 170.
        if (products != null) {
            params.put("product", products);
            src = 171;
        } else {
            src = 170;
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            LogTask logTask = createTask(src, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * ページビュー計測
     *
     * @param context       コンテキスト
     * @param pageName      ページネーム
     * @param callback コールバック
     */
    public static void trackPageView(final Context context,
                              final String pageName,
                              ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }

        ListenerProvider listener = ACESdkFacade.getListenerProvider();
        if (listener != null) {
            // 100 builds a PageViewTask, the same class trackPairsProducts reaches with 170 and
            // 171.
            LogTask logTask = createTask(100, params, callback);
            submitTask(listener.getListener(), logTask, callback);
        } else if (callback != null) {
            callback.failed(JsonResponses.failureFromMessage(ACESdkBase.ResultCode.GetQueueManagerFactoryIsNull, "can not invoke API."));
        }
    }

    /**
     * Tag passed to every SdkLog and RemoteLogger call in this class.
     */
    private static final String logTag = "fhe";
}
