/*
 * Holds eight visit and purchase tracking values in a sorted map keyed by "ac1_" names: three
 * timestamp strings, each paired with a random code, plus a visit count and a buy count. String
 * setters skip null or empty input, so the stored value stays as it was, while getters cast the
 * stored object and fall back to null or 0 when a key is missing. The three token getters join a
 * timestamp with its random code, and toCookieString, toJson and toStorageJson write the map out
 * in three different shapes. initIfExpired fills pcStamp lazily, and copyFrom and setValues
 * replace the whole map.
 */
package com.cyvirio.ace.acone.parameter;

import android.text.TextUtils;

import com.cyvirio.android.acetm.common.internal.DeviceInfo;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class VisitParameters {
    private final String tag = "ert";
    /**
     * Getters cast entries to String or Integer, so a map given to the constructor or setValues
     * that holds other types for these keys makes the matching getter throw ClassCastException.
     */
    private Map<String, Object> values = new TreeMap<String, Object>();

    /**
     * Seeds all eight keys with "0" timestamps, empty random codes and zero counts, so a fresh
     * instance gives the cookie string "0|0|0|0|0".
     */
    VisitParameters() {
        values.put("ac1_vTS", "0");
        values.put("ac1_random6VTS", "");
        values.put("ac1_visitCount", 0);
        values.put("ac1_buyTimeTS", "0");
        values.put("ac1_random6BuyTimeTS", "");
        values.put("ac1_buyCount", 0);
        values.put("ac1_pcStamp", "0");
        values.put("ac1_random6pcStamp", "");
    }

    /**
     * Copies the entries into a new TreeMap, so later adding or removing keys in the caller's map
     * does not affect this one. A null map gives an instance with no keys at all, whose getters
     * return null or 0.
     */
    VisitParameters(Map<String, Object> values) {
        this.values = new TreeMap<String, Object>();
        if (values != null) {
            this.values.putAll(values);
        }
    }

    /**
     * Builds a separate TreeMap from the source's entries, so the two instances do not share a
     * map; a null source leaves the map empty.
     */
    VisitParameters(VisitParameters source) {
        values = new TreeMap<String, Object>();
        if (source != null) {
            this.values.putAll(source.getValues());
        }
    }

    /**
     * <p>VTS(visit timestamp)
     * <p>記錄 unix time(毫秒)<br>
     *
     * @param srcDate source date
     */
    public void setVtsDate(Date srcDate) {
        // A null date is ignored and the previous vTS stays in place.
        if (null != srcDate) {
            setVts(String.valueOf(srcDate.getTime()));
        }
    }

    /**
     * <p>Set vTs with value
     *
     * @param value value
     */
    public void setVts(String value) {
        // Because empty input is skipped, this setter cannot clear vTS back to empty; only
        // setValues or copyFrom can remove it.
        if (!TextUtils.isEmpty(value)) {
            values.put("ac1_vTS", value);
        }
    }

    /**
     * <p>Get vTs value
     *
     * @return vTs value
     */
    public String getVts() {
        // Returns null only when the key is absent, which can happen after the map constructor,
        // setValues or copyFrom, but not after the default constructor.
        if (values.containsKey("ac1_vTS")) {
            return (String) values.get("ac1_vTS");
        }
        return null;
    }

    /**
     * <p>Get vTs as Date
     *
     * @return vTs as Date
     */
    public Date getVtsDate() {
        Date result = null;
        String timeText = getVts();

        // Text that does not parse as a long, such as "abc", leaves the result null, while the
        // default "0" gives a Date at epoch zero rather than null.
        if (!TextUtils.isEmpty(timeText)) {
            try {
                result = new Date(Long.parseLong(timeText));
            } catch (NumberFormatException e) {

            }
        }
        return result;
    }

    /**
     * <p>Set random code of vTs
     *
     * @param code random code
     */
    public void setRandom6Vts(String code) {
        if (!TextUtils.isEmpty(code)) {
            values.put("ac1_random6VTS", code);
        }
    }

    /**
     * <p> Get random code
     *
     * @return random code
     */
    public String getRandom6Vts() {
        if (values.containsKey("ac1_random6VTS")) {
            return (String) values.get("ac1_random6VTS");
        }
        return null;
    }

    /**
     * <p>時間戳token
     *
     * @return vTs timestamp token
     */
    public String getVtsToken() {
        // The token is the timestamp, or "0" when it is missing or empty, followed directly by the
        // random code with no separator; for example vTS "1000" and code "123456" give
        // "1000123456".
        StringBuilder vTSToken = new StringBuilder();
        String vTSValue = getVts();
        if (TextUtils.isEmpty(vTSValue)) {
            vTSToken.append("0");
        } else {
            vTSToken.append(vTSValue);
        }
        String random6StrValue = getRandom6Vts();
        if (!TextUtils.isEmpty(random6StrValue)) {
            vTSToken.append(random6StrValue);
        }
        return vTSToken.toString();
    }

    /**
     * <p>Set visit count
     *
     * <p>visitCount limit 11以下
     *
     */
    public void setVisitCount(Integer count) {
        // Caps the count at 11, so 15 is stored as 11, while negatives are kept as they are; a
        // null count throws NullPointerException when it is unboxed for the comparison.
        values.put("ac1_visitCount", count > 11 ? 11 : count);
    }

    /**
     * <p>Get visitCount value
     *
     * @return visitCount
     */
    public int getVisitCount() {
        if (values.containsKey("ac1_visitCount")) {
            Integer count = (Integer) values.get("ac1_visitCount");
            // A key present with a null value reads as 0, the same as a missing key.
            return count == null ? 0 : count;
        }
        return 0;
    }

    /**
     * <p>Set buy timestamp(unit: milliseconds) from date
     *
     * @param srcDate source date
     */
    public void setBuyTimeDate(Date srcDate) {
        if (null != srcDate) {
            setBuyTimeTS(String.valueOf(srcDate.getTime()));
        }
    }

    /**
     * Set value of buyTimeTS
     *
     * @param value value
     */
    public void setBuyTimeTS(String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put("ac1_buyTimeTS", value);
        }
    }

    /**
     * <p>Get buyTimeTS Date from long value
     *
     * @return buy time Date object
     */
    public Date getBuyTimeDate() {
        Date result = null;
        String buyTimeTS = getBuyTimeTS();

        // Parses the same way as getVtsDate: unparseable text returns null and "0" returns epoch
        // zero.
        if (!TextUtils.isEmpty(buyTimeTS)) {
            try {
                result = new Date(Long.parseLong(buyTimeTS));
            } catch (NumberFormatException e) {

            }
        }
        return result;
    }

    /**
     * <p>BuyTimeTS
     *
     * @return buy time
     */
    public String getBuyTimeTS() {
        if (values.containsKey("ac1_buyTimeTS")) {
            return (String) values.get("ac1_buyTimeTS");
        }
        return null;
    }

    /**
     * <p>Set random code of buyTimeTS
     *
     * @param code random code
     */
    public void setRandom6BuyTimeTS(String code) {
        if (!TextUtils.isEmpty(code)) {
            values.put("ac1_random6BuyTimeTS", code);
        }
    }

    /**
     * <p>Get Random6 BuyTimeTS
     *
     * @return random6 buy time value
     */
    public String getRandom6BuyTimeTS() {
        if (values.containsKey("ac1_random6BuyTimeTS")) {
            return (String) values.get("ac1_random6BuyTimeTS");
        }
        return null;
    }

    /**
     * <p> 時間戳token
     *
     * @return buy time timestamp token
     */
    public String getBuyTimeToken() {
        // Builds the buy-time token from ac1_buyTimeTS and ac1_random6BuyTimeTS, in the same shape
        // as getVtsToken.
        StringBuilder buyTimeToken = new StringBuilder();
        String buyTimeValue = getBuyTimeTS();
        if (TextUtils.isEmpty(buyTimeValue)) {
            buyTimeToken.append("0");
        } else {
            buyTimeToken.append(buyTimeValue);
        }
        String random6StrValue = getRandom6BuyTimeTS();
        if (!TextUtils.isEmpty(random6StrValue)) {
            buyTimeToken.append(random6StrValue);
        }
        return buyTimeToken.toString();
    }

    /**
     * <p>購買次數
     *
     * @param count buy count
     */
    public void setBuyCount(Integer count) {
        // Floors the count at 0, so -3 is stored as 0; there is no upper cap, unlike the visit
        // count, and a null count throws NullPointerException.
        values.put("ac1_buyCount", count < 0 ? 0 : count);
    }

    /**
     * <p>Get buy count
     *
     * @return buy count
     */
    public int getBuyCount() {
        if (values.containsKey("ac1_buyCount")) {
            Integer count = (Integer) values.get("ac1_buyCount");
            return count == null ? 0 : count;
        }
        return 0;
    }

    /**
     * <p>Cached a Unix timestamp (unit: millisecond)
     *
     * @param date source date
     */
    public void setPcStampDate(Date date) {
        if (null != date) {
            setPcStamp(String.valueOf(date.getTime()));
        }
    }

    /**
     * <p>Set pcStamp value
     *
     * @param value value
     */
    public void setPcStamp(String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put("ac1_pcStamp", value);
        }
    }

    /**
     * <p>Get unix date from pcStamp
     *
     * @return pcStamp as Date
     */
    public Date getPcStampDate() {
        Date result = null;
        String timeText = getPcStamp();

        if (!TextUtils.isEmpty(timeText)) {
            try {
                result = new Date(Long.parseLong(timeText));
            } catch (NumberFormatException e) {

            }
        }
        return result;
    }

    /**
     * <p>Get pcStamp
     *
     * @return pcStamp
     */
    public String getPcStamp() {
        if (values.containsKey("ac1_pcStamp")) {
            return (String) values.get("ac1_pcStamp");
        }
        return null;
    }

    /**
     * <p>Set random code of pcStamp
     *
     * @param code random code
     */
    public void setRandom6PcStamp(String code) {
        if (!TextUtils.isEmpty(code)) {
            values.put("ac1_random6pcStamp", code);
        }
    }

    /**
     * <p>Get pcStamp random code
     *
     * @return random code
     */
    public String getRandom6PcStamp() {
        if (values.containsKey("ac1_random6pcStamp")) {
            return (String) values.get("ac1_random6pcStamp");
        }
        return null;
    }

    /**
     * <p> 時間戳token
     *
     * @return pcStamp timestamp token
     */
    public String getPcStampToken() {
        StringBuilder pcStampToken = new StringBuilder();
        String pcStampValue = getPcStamp();
        if (TextUtils.isEmpty(pcStampValue)) {
            pcStampToken.append("0");
        } else {
            pcStampToken.append(pcStampValue);
        }
        String random6StrValue = getRandom6PcStamp();
        if (!TextUtils.isEmpty(random6StrValue)) {
            pcStampToken.append(random6StrValue);
        }
        return pcStampToken.toString();
    }

    /**
     * ac1_vTS|ac1_visitCount|ac1_buyTimeTS|ac1_buyCount|ac1_pcStamp<br>
     * vTS token, visit count, buyTimeTS token, buy count, pcStamp token
     *
     * @return string value
     */
    public String toCookieString() {
        // Locale.US keeps the %d counts in ASCII digits whatever the device locale; for example
        // vTS token "1000123456", 3 visits and defaults elsewhere give "1000123456|3|0|0|0".
        return String.format(Locale.US, "%s|%d|%s|%d|%s",
                getVtsToken(), getVisitCount(),
                getBuyTimeToken(), getBuyCount(),
                getPcStampToken());
    }

    /**
     * <p> Initialize pcStamp, if not set
     *
     */
    public void initIfExpired() {
        Date pcStampDate = getPcStampDate();
        // pcStamp counts as unset when it is missing, unparseable or "0" (the default), and only
        // then is it set to the current time with a new random code; once set, it is not refreshed
        // here however old it is.
        if (null == pcStampDate || pcStampDate.getTime() == 0) {
            setPcStampDate(new Date());
            setRandom6PcStamp(DeviceInfo.generateRandomCode());
        }
    }

    /**
     * <p>Convert params to json object
     *
     * @return json object
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        // Writes the joined tokens under short names, while toStorageJson keeps each raw timestamp
        // and random code under its own "ac1_" key.
        String vtsToken = getVtsToken();
        int vCount = getVisitCount();
        String buyTimeToken = getBuyTimeToken();
        int bCount = getBuyCount();
        String pcStampToken = getPcStampToken();

        JSONObject result = new JSONObject();
        result.put("vts", vtsToken);
        result.put("visitCount", vCount);
        result.put("buyTimeTS", buyTimeToken);
        result.put("buyCount", bCount);
        result.put("pcStamp", pcStampToken);
        return result;
    }

    /**
     * <p>Stored params to json object, defaults for missing keys
     *
     * @return json object
     */
    public JSONObject toStorageJson() {
        // Writes all eight raw keys and puts the constructor's default in place of any missing
        // one. A JSONException is printed and the object built so far is returned, which may lack
        // later keys.
        JSONObject result = new JSONObject();
        try {
            if (values.containsKey("ac1_vTS")) {
                result.put("ac1_vTS", values.get("ac1_vTS"));
            } else {
                result.put("ac1_vTS", "0");
            }
            if (values.containsKey("ac1_random6VTS")) {
                result.put("ac1_random6VTS", values.get("ac1_random6VTS"));
            } else {
                result.put("ac1_random6VTS", "");
            }
            if (values.containsKey("ac1_visitCount")) {
                result.put("ac1_visitCount", values.get("ac1_visitCount"));
            } else {
                result.put("ac1_visitCount", 0);
            }
            if (values.containsKey("ac1_buyTimeTS")) {
                result.put("ac1_buyTimeTS", values.get("ac1_buyTimeTS"));
            } else {
                result.put("ac1_buyTimeTS", "0");
            }
            if (values.containsKey("ac1_random6BuyTimeTS")) {
                result.put("ac1_random6BuyTimeTS", values.get("ac1_random6BuyTimeTS"));
            } else {
                result.put("ac1_random6BuyTimeTS", "");
            }
            if (values.containsKey("ac1_buyCount")) {
                result.put("ac1_buyCount", values.get("ac1_buyCount"));
            } else {
                result.put("ac1_buyCount", 0);
            }
            if (values.containsKey("ac1_pcStamp")) {
                result.put("ac1_pcStamp", values.get("ac1_pcStamp"));
            } else {
                result.put("ac1_pcStamp", "0");
            }
            if (values.containsKey("ac1_random6pcStamp")) {
                result.put("ac1_random6pcStamp", values.get("ac1_random6pcStamp"));
            } else {
                result.put("ac1_random6pcStamp", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the map and then rebuilds it through the setters, so their rules apply: empty source
     * strings leave their keys missing rather than "", the visit count is capped at 11 and the buy
     * count is floored at 0. A source lacking a count still yields 0, because its getter defaults.
     */
    public void copyFrom(VisitParameters src) {
        if (src != null) {
            values.clear();
            setVts(src.getVts());
            setRandom6Vts(src.getRandom6Vts());
            setVisitCount(src.getVisitCount());
            setBuyTimeTS(src.getBuyTimeTS());
            setRandom6BuyTimeTS(src.getRandom6BuyTimeTS());
            setBuyCount(src.getBuyCount());
            setPcStamp(src.getPcStamp());
            setRandom6PcStamp(src.getRandom6PcStamp());
        }
    }

    /**
     * Returns the live map rather than a copy, so a caller who changes it changes this instance.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * A null argument leaves the current values in place; the entries are not type-checked here,
     * so a wrong value type only shows up later as a ClassCastException in a getter.
     */
    public void setValues(Map<String, Object> newValues) {
        if (newValues != null) {
            try {
                values.clear();
                values.putAll(newValues);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }
}
