/*
 * Immutable SDK settings copied field by field from a builder through the private constructor, so
 * the builder is the only way to create one. The builder lets callers set only the key and the
 * debug flag. gather, enablePrivacyPolicy and platform are final builder fields with fixed initial
 * values, so every built configuration has gather true, enablePrivacyPolicy false and platform 0.
 */
package com.cyvirio.ace;

import android.app.Application;

import java.util.Locale;

/**
 * SDK 설정값. AceConfigurationBuilderForOne 으로 만든다.
 */
public final class AceConfiguration {
    private final Application application;
    private final String key;
    private final boolean debug;
    private final boolean gather;
    private final boolean enablePrivacyPolicy;
    private final int platform;

    private AceConfiguration(AceConfigurationBuilderForOne builder) {
        this.application = builder.application;
        this.key = builder.key;
        this.debug = builder.debug;
        this.gather = builder.gather;
        this.enablePrivacyPolicy = builder.enablePrivacyPolicy;
        this.platform = builder.platform;
    }

    public Application getApplication() {
        return application;
    }

    public String getKey() {
        return key;
    }

    public boolean getDebug() {
        return debug;
    }

    /** 화면 진입 시 자동 페이지뷰 수집 여부 */
    public boolean getGather() {
        return gather;
    }

    public boolean getEnablePrivacyPolicy() {
        return enablePrivacyPolicy;
    }

    /** 0 = ACOne */
    public int getPlatform() {
        return platform;
    }

    @Override
    public String toString() {
        // Formats with the default locale, and the booleans print as true or false through %s.
        return String.format(Locale.getDefault(), "{key: %s, debug: %s, gather: %s, enablePrivacyPolicy: %s, platform: %d}",
                key, debug, gather, enablePrivacyPolicy, platform);
    }

    /**
     * ACOne 플랫폼용 설정 빌더. 기본값: platform 0, gather true, enablePrivacyPolicy false.
     */
    public static class AceConfigurationBuilderForOne {
        private final Application application;
        /**
         * Starts empty, and build copies whatever value is current when it is called.
         */
        private String key = "";
        private boolean debug = false;
        private final boolean gather = true;
        private final boolean enablePrivacyPolicy = false;
        private final int platform = 0;

        public AceConfigurationBuilderForOne(Application application) {
            this.application = application;
        }

        /**
         * Setters return the same builder so calls chain, and a second call overwrites the first.
         * build can run several times, each time copying the current values into a new
         * configuration.
         */
        public AceConfigurationBuilderForOne setKey(String key) {
            this.key = key;
            return this;
        }

        public AceConfigurationBuilderForOne setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AceConfiguration build() {
            return new AceConfiguration(this);
        }
    }
}
