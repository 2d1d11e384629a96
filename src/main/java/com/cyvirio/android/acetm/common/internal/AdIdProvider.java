/*
 * Fetches the Play services advertising id info and wraps it, so callers read only the id and the
 * limit-ad-tracking flag.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Play services 광고 식별자 조회. 메인 스레드에서 호출하면 안 된다.
 */
final class AdIdProvider {

    private AdIdProvider() {
    }

    /**
     * Any exception from AdvertisingIdClient reaches the caller unchanged. Nothing is cached, so
     * each call queries again.
     */
    static AdIdInfo getAdIdInfo(final Context context) throws Exception {
        return new AdIdInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));
    }

    static final class AdIdInfo {
        private final AdvertisingIdClient.Info info;

        AdIdInfo(final AdvertisingIdClient.Info info) {
            this.info = info;
        }

        String getId() {
            return info.getId();
        }

        boolean isLimitAdTrackingEnabled() {
            return info.isLimitAdTrackingEnabled();
        }
    }
}
