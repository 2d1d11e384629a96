package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for settings.
 */
public abstract class SettingsBase {
    private final String TAG = "jnm";

    private SharedPreferences prefs;

    /** {@link Context} */
    protected Context context;
    protected String jsonKey = null;
    /** Send enabled? */
    protected Boolean enabled = null;
    /** Number of retries */
    protected Integer retryCount = null;
    /** Revision */
    protected String revision = null;

    /**
     * @param context Context object
     */
    public synchronized void init(final Context context) {
        this.context = context;
        // Only the first init picks the preferences; later calls replace context but keep prefs.
        if (this.prefs == null) {
            this.prefs = EncryptedPreferences.getInstance(context);
        }
    }

    /** @return Number of retries */
    public synchronized int getRetryCount() {
        // Requires setRetryCount first: the field starts null and cannot unbox to int.
        return this.retryCount;
    }

    /** @return get revision */
    public synchronized String getRevision() {
        // Null or empty reads as "rev01", and that value is also stored.
        if (TextUtils.isEmpty(this.revision)) {
            this.revision = "rev01";
        }
        return this.revision;
    }

    /**
     * Get SharedPreferences
     *
     * @return {@link android.content.SharedPreferences}
     * @throws NullPointerException NullPointerException
     */
    protected synchronized SharedPreferences getPrefs() throws NullPointerException {
        // If this.prefs is null, throw NullPointerException.
        if (this.prefs == null) {
            // Any use before init reaches this throw.
            throw new NullPointerException("SharedPreferences object is null.");
        }

        return this.prefs;
    }

    @Override
    public String toString() {
        try {
            // Indent 2. On JSONException it falls back to Object.toString.
            return this.toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    /**
     * Convert JSONObject.
     *
     * @return JSONObject
     * @throws JSONException exception
     */
    protected abstract JSONObject toJson() throws JSONException;

    /** @return send enabled? */
    public synchronized Boolean getEnabled() {
        return this.enabled;
    }

    /** @param enabled send enabled? */
    public synchronized void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }

    /** @param retryCount Number of retries */
    public synchronized void setRetryCount(final int retryCount) {
        // Negative counts clamp to 0, so -3 is stored as 0.
        if (retryCount < 0) {
            this.retryCount = 0;
        } else {
            this.retryCount = retryCount;
        }
    }

    /** @param revision set revision */
    public synchronized void setRevision(final String revision) {
        // Null or "" stores "rev01", matching what getRevision returns.
        if (TextUtils.isEmpty(revision)) {
            this.revision = "rev01";
        } else {
            this.revision = revision;
        }
    }
}
