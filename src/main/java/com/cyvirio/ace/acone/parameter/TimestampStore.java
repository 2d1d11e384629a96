/*
 * Keeps four entry records (start, get, refer and insenginet) in one map under fixed "ac1_" keys.
 * Each record has a timestamp string and a random suffix string. Setters skip null or empty
 * values, so an entry is only ever overwritten, never cleared, through them. The "Full" getters
 * join each timestamp, or "0" when it is missing, with its suffix. getTimestampSummary, toJson and
 * toSummaryJson build their output from those getters or from the raw map, and copyFrom rebuilds
 * the map through the setters.
 */
package com.cyvirio.ace.acone.parameter;

import android.text.TextUtils;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 타임스템프 속성을 관리하는 클래스입니다.
 *
 */
public final class TimestampStore {
    private final String tag = "dmh";

    /**
     * Values are stored as Object, but every getter casts them to String. A non-String value that
     * comes in through setTimestampMap or the map constructor throws ClassCastException when it is
     * read.
     */
    private Map<String, Object> timestamps;

    /**
     * Returns the live map, not a copy, so a caller's changes alter this store directly.
     */
    public Map<String, Object> getTimestampMap() { return this.timestamps; }
    public void setTimestampMap(final Map<String, Object> value) {
        if (value != null) {
            try {
                // Replaces every entry with the given map. A null argument leaves the current
                // entries untouched.
                timestamps.clear();
                timestamps.putAll(value);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /** 최초 진입 정보 **/
    public String getGetTimestamp() {
        // Returns null only when the key is absent. The no-argument constructor seeds "0", so
        // absence comes from the map-based constructors or from copyFrom dropping an empty value.
        if (timestamps.containsKey("ac1_getTS")) {
            return (String) timestamps.get("ac1_getTS");
        } else {
            return null;
        }
    }
    public String getGetRandom() {
        if (timestamps.containsKey("ac1_random6GetTS")) {
            return (String) timestamps.get("ac1_random6GetTS");
        } else {
            return null;
        }
    }
    public void setGetTimestamp(final String value) {
        // Null or empty input is ignored and the previous value stays.
        if (!TextUtils.isEmpty(value))
            timestamps.put("ac1_getTS", value);
    }
    public void setGetRandom(final String value) {
        if (!TextUtils.isEmpty(value))
            timestamps.put("ac1_random6GetTS", value);
    }

    /**
     * Example: timestamp "1000" with random "42" gives "100042". A missing timestamp with random
     * "7" gives "07". With the constructor defaults the result is "0".
     */
    public String getGetTimestampFull() {
        StringBuilder stringBuilder = new StringBuilder();
        String timestamp = getGetTimestamp();
        if (TextUtils.isEmpty(timestamp)) {
            stringBuilder.append("0");
        } else {
            stringBuilder.append(timestamp);
        }

        String random = getGetRandom();
        if (!TextUtils.isEmpty(random))
            stringBuilder.append(random);

        return stringBuilder.toString();
    }
    // REFER 진입 정보
    public String getRTimestamp() {
        // The refer record uses the short keys "ac1_rTS" and "ac1_random6RTS".
        if (timestamps.containsKey("ac1_rTS")) {
            return (String) timestamps.get("ac1_rTS");
        } else {
            return null;
        }
    }
    public String getRRandom() {
        if (timestamps.containsKey("ac1_random6RTS")) {
            return (String) timestamps.get("ac1_random6RTS");
        } else {
            return null;
        }
    }
    public void setRTimestamp(final String value) {
        if (!TextUtils.isEmpty(value))
            timestamps.put("ac1_rTS", value);
    }
    public void setRRandom(final String value) {
        if (!TextUtils.isEmpty(value))
            timestamps.put("ac1_random6RTS", value);
    }

    /**
     * Same join rule as getGetTimestampFull, applied to the refer record.
     */
    public String getReferTimestampFull() {
        StringBuilder stringBuilder = new StringBuilder();
        String timestamp = getRTimestamp();
        if (TextUtils.isEmpty(timestamp)) {
            stringBuilder.append("0");
        } else {
            stringBuilder.append(timestamp);
        }

        String random = getRRandom();
        if (!TextUtils.isEmpty(random))
            stringBuilder.append(random);

        return stringBuilder.toString();
    }
    // INSENGINET 진입 정보
    public String getInsenginetTimestamp() {
        if (timestamps.containsKey("ac1_insenginetTS")) {
            return (String) timestamps.get("ac1_insenginetTS");
        } else {
            return null;
        }
    }
    public String getInsenginetRandom() {
        if (timestamps.containsKey("ac1_random6InsenginetTS")) {
            return (String) timestamps.get("ac1_random6InsenginetTS");
        } else {
            return null;
        }
    }
    public void setInsenginetTimestamp(final String value) {
        if (!TextUtils.isEmpty(value))
            timestamps.put("ac1_insenginetTS", value);
    }
    public void setInsenginetRandom(final String value) {
        if (!TextUtils.isEmpty(value))
            timestamps.put("ac1_random6InsenginetTS", value);
    }

    /**
     * Same join rule, applied to the insenginet record.
     */
    public String getInsenginetTimestampFull() {
        StringBuilder stringBuilder = new StringBuilder();
        String timestamp = getInsenginetTimestamp();
        if (TextUtils.isEmpty(timestamp)) {
            stringBuilder.append("0");
        } else {
            stringBuilder.append(timestamp);
        }

        String random = getInsenginetRandom();
        if (!TextUtils.isEmpty(random))
            stringBuilder.append(random);

        return stringBuilder.toString();
    }
    // START 진입 정보
    public String getStartTimestamp() {
        if (timestamps.containsKey("ac1_startTS")) {
            return (String) timestamps.get("ac1_startTS");
        } else {
            return null;
        }
    }
    public String getStartRandom() {
        if (timestamps.containsKey("ac1_random6StartTS")) {
            return (String) timestamps.get("ac1_random6StartTS");
        } else {
            return null;
        }
    }
    public void setStartTimestamp(final String value) {
        if (!TextUtils.isEmpty(value))
            timestamps.put("ac1_startTS", value);
    }
    public void setStartRandom(final String value) {
        if (!TextUtils.isEmpty(value))
            timestamps.put("ac1_random6StartTS", value);
    }

    /**
     * Same join rule, applied to the start record.
     */
    public String getStartTimestampFull() {
        StringBuilder stringBuilder = new StringBuilder();
        String timestamp = getStartTimestamp();
        if (TextUtils.isEmpty(timestamp)) {
            stringBuilder.append("0");
        } else {
            stringBuilder.append(timestamp);
        }

        String random = getStartRandom();
        if (!TextUtils.isEmpty(random))
            stringBuilder.append(random);

        return stringBuilder.toString();
    }

    //region get/set Date
    public Date getGetDate() {
        String timestamp = getGetTimestamp();
        // The seeded "0" is not empty, so it parses to Date(0) rather than null. Only a missing,
        // empty or non-numeric value yields null.
        if (!TextUtils.isEmpty(timestamp)) {
            try {
                return new Date(Long.parseLong(timestamp));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
    public Date getInsenginetDate() {
        String timestamp = getInsenginetTimestamp();
        if (!TextUtils.isEmpty(timestamp)) {
            try {
                return new Date(Long.parseLong(timestamp));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
    public Date getStartDate() {
        String timestamp = getStartTimestamp();
        if (!TextUtils.isEmpty(timestamp)) {
            try {
                return new Date(Long.parseLong(timestamp));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
    public void setGetDate(final Date value) {
        if (value != null) {
            // Stored as epoch milliseconds in decimal, which the matching getDate methods parse
            // back with Long.parseLong.
            setGetTimestamp(String.valueOf(value.getTime()));
        }
    }
    public void setInsenginetDate(final Date value) {
        if (value != null) {
            setInsenginetTimestamp(String.valueOf(value.getTime()));
        }
    }
    public void setStartDate(final Date value) {
        if (value != null) {
            setStartTimestamp(String.valueOf(value.getTime()));
        }
    }
    //endregion

    public String getTimestampSummary() {
        String getTimestamp = getGetTimestampFull();
        String insenginetTimestamp = getInsenginetTimestampFull();
        String referTimestamp = getReferTimestampFull();
        String startTimestamp = getStartTimestampFull();

        // The field order is start|get|refer|insenginet, which differs from the order of the local
        // variables. With the constructor defaults the result is "0|0|0|0".
        return String.format(Locale.getDefault(), "%s|%s|%s|%s", startTimestamp, getTimestamp, referTimestamp, insenginetTimestamp);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Missing keys are written with the same defaults the no-argument constructor seeds:
            // "0" for timestamps and "" for randoms. Every key is therefore present in the output.
            if (timestamps.containsKey("ac1_getTS")) {
                jsonObject.put("ac1_getTS", timestamps.get("ac1_getTS"));
            } else {
                jsonObject.put("ac1_getTS", "0");
            }

            if (timestamps.containsKey("ac1_random6GetTS")) {
                jsonObject.put("ac1_random6GetTS", timestamps.get("ac1_random6GetTS"));
            } else {
                jsonObject.put("ac1_random6GetTS", "");
            }

            if (timestamps.containsKey("ac1_insenginetTS")) {
                jsonObject.put("ac1_insenginetTS", timestamps.get("ac1_insenginetTS"));
            } else {
                jsonObject.put("ac1_insenginetTS", "0");
            }

            if (timestamps.containsKey("ac1_random6InsenginetTS")) {
                jsonObject.put("ac1_random6InsenginetTS", timestamps.get("ac1_random6InsenginetTS"));
            } else {
                jsonObject.put("ac1_random6InsenginetTS", "");
            }

            if (timestamps.containsKey("ac1_rTS")) {
                jsonObject.put("ac1_rTS", timestamps.get("ac1_rTS"));
            } else {
                jsonObject.put("ac1_rTS", "0");
            }

            if (timestamps.containsKey("ac1_random6RTS")) {
                jsonObject.put("ac1_random6RTS", timestamps.get("ac1_random6RTS"));
            } else {
                jsonObject.put("ac1_random6RTS", "");
            }

            if (timestamps.containsKey("ac1_startTS")) {
                jsonObject.put("ac1_startTS", timestamps.get("ac1_startTS"));
            } else {
                jsonObject.put("ac1_startTS", "0");
            }

            if (timestamps.containsKey("ac1_random6StartTS")) {
                jsonObject.put("ac1_random6StartTS", timestamps.get("ac1_random6StartTS"));
            } else {
                jsonObject.put("ac1_random6StartTS", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Uses the same joined values as getTimestampSummary, under named keys instead of a
     * pipe-separated string. JSONException propagates to the caller.
     */
    public JSONObject toSummaryJson() throws JSONException {
        String getTimestamp = getGetTimestampFull();
        String insenginetTimestamp = getInsenginetTimestampFull();
        String referTimestamp = getReferTimestampFull();
        String startTimestamp = getStartTimestampFull();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("getts", getTimestamp);
        jsonObject.put("insenginets", insenginetTimestamp);
        jsonObject.put("referts", referTimestamp);
        jsonObject.put("startts", startTimestamp);
        return jsonObject;
    }

    public void copyFrom(final TimestampStore value) {
        if (value != null) {
            // The map is cleared first and refilled through the setters, so the source's null or
            // empty values are dropped rather than copied. Example: a source random of "" leaves
            // that key absent here, while toJson still emits "" for it.
            timestamps.clear();

            setGetTimestamp(value.getGetTimestamp());
            setGetRandom(value.getGetRandom());
            setInsenginetTimestamp(value.getInsenginetTimestamp());
            setInsenginetRandom(value.getInsenginetRandom());
            setRTimestamp(value.getRTimestamp());
            setRRandom(value.getRRandom());
            setStartTimestamp(value.getStartTimestamp());
            setStartRandom(value.getStartRandom());
        }
    }

    //region assist methods
    TimestampStore() {
        // Seeds all eight keys so that reads on a fresh store return "0" or "" instead of null.
        timestamps = new TreeMap<>();
        timestamps.put("ac1_getTS", "0");
        timestamps.put("ac1_random6GetTS", "");
        timestamps.put("ac1_insenginetTS", "0");
        timestamps.put("ac1_random6InsenginetTS", "");
        timestamps.put("ac1_rTS", "0");
        timestamps.put("ac1_random6RTS", "");
        timestamps.put("ac1_startTS", "0");
        timestamps.put("ac1_random6StartTS", "");
    }

    TimestampStore(final Map<String, Object> map) {
        // Entries are copied as given with no defaults added, so keys missing from the map read
        // back as null.
        timestamps = new TreeMap<>();
        if (map != null) {
            timestamps.putAll(map);
        }
    }
    TimestampStore(final TimestampStore value) {
        timestamps = new TreeMap<>();
        if (value != null) {
            // Copies the source's entries into a new TreeMap. Later changes to either map do not
            // affect the other.
            timestamps.putAll(value.getTimestampMap());
        }
    }
    //endregion
}
