// Stand-in for the Kakao ad tracker library, which no registry here serves:
// it only records that the app initialised it and with which track id.
package com.kakao.ad.tracker;

import android.content.Context;

public final class KakaoAdTracker {
    private static volatile String trackId;

    private KakaoAdTracker() {}

    public static boolean isInitialized() {
        return trackId != null;
    }

    public static void init(Context context, String id) {
        trackId = id;
    }
}
