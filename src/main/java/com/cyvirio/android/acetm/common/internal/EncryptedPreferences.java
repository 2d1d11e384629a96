/*
 * Wraps the app's private "AceTM" SharedPreferences so that, once a valid key is set, strings and
 * primitive values are stored as AES-encrypted Base64 text and decrypted on read. getInstance
 * returns one shared instance and points it at the preferences file, and setEncryptionKey switches
 * the encrypted flag. Both reads and EncryptedEditor writes check that flag at the moment of each
 * call. In encrypted mode, numbers and booleans travel as text through putString and getString;
 * otherwise they use the native typed calls. A read that finds a value of the wrong shape removes
 * or rewrites the key and falls back to the default.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class EncryptedPreferences implements SharedPreferences {

    private static final String TAG = "ppp";

    private static final String PREFS_NAME = "AceTM";

    /**
     * Set only by setEncryptionKey, and keeps its last valid key even after encryption is turned
     * off.
     */
    private AesCipher cipher;
    private SharedPreferences prefs;

    /**
     * Starts false, so values stay plain until a valid key is set. A value must be read with the
     * same setting that stored it.
     */
    private boolean encrypted;


    private EncryptedPreferences() {
        SdkLog.verbose(TAG, "EncryptSharedPreferences 초기화 합니다.");
    }

    /**
     * Each call reuses the one instance but swaps in the preferences of the given context. A null
     * context keeps the preferences from an earlier call.
     */
    public static EncryptedPreferences getInstance(final Context context) {
        return SingletonHolder.INSTANCE.initPrefs(context);
    }


    private EncryptedPreferences initPrefs(final Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        return this;
    }

    public void setEncryptionKey(String key) {
        try {
            // A null or empty key turns encryption off without creating a cipher.
            if (TextUtils.isEmpty(key)) {
                encrypted = false;
            } else {
                // Throws InvalidKeySizeException unless the key is 16 UTF-8 bytes. The old cipher
                // then stays in place, and the flag is cleared below.
                cipher = new AesCipher(key);
                encrypted = true;
                SdkLog.info(TAG, "암호화 기능 사용");
            }

        } catch (UnsupportedEncodingException e) {
            RemoteLogger.logAssert(TAG, new ErrorReport(e, "UTF-8 인코딩을 지원하지 않아 암호화 하지 않습니다.").toString());
            encrypted = false;

        } catch (InvalidKeySizeException e) {
            RemoteLogger.logAssert(TAG, new ErrorReport(e, "key 길이로 인해 암호화 하지 않습니다.").toString());
            encrypted = false;
        }
    }

    /**
     * @return Whether value has been set
     */
    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public EncryptedEditor edit() {
        // Each call wraps a fresh raw editor; nothing is written until commit or apply.
        return new EncryptedEditor(prefs.edit());
    }

    @Deprecated
    @Override
    public Map<String, ?> getAll() {
        // Returns stored values as they are, so in encrypted mode they are ciphertext and numbers
        // appear as strings.
        return prefs.getAll();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Boolean value;
        try {
            if (!encrypted) {
                try {
                    value = prefs.getBoolean(key, defValue);
                } catch (ClassCastException e) {
                    // In plain mode, a ClassCastException means the key holds another type, for
                    // instance text left from encrypted mode. The key is dropped and the default
                    // returned.
                    edit().remove(key).apply();
                    return defValue;
                }
            } else {
                // parseBoolean never throws: only "true", in any case, gives true, so a stored
                // "yes" reads as false.
                value = Boolean.parseBoolean(getString(key, Boolean.toString(defValue)));
            }

        } catch (NumberFormatException e) {
            value = defValue;
        } catch (ClassCastException e) {
            // Value stored as a non-string: read it as such and store it again
            value = prefs.getBoolean(key, defValue);
            // In encrypted mode this rewrites the native boolean as an encrypted string, so the
            // next read takes the normal path.
            edit().putBoolean(key, value).apply();
        }

        return value;
    }

    @Override
    public float getFloat(String key, float defValue) {
        Float value;
        try {
            if (!encrypted) {
                try {
                    value = prefs.getFloat(key, defValue);
                } catch (ClassCastException e) {
                    edit().remove(key).apply();
                    return defValue;
                }
            } else {
                // The default is passed as text so that a missing key comes back equal to it, and
                // getString returns it without decrypting. With defValue 1.5f that text is "1.5",
                // which is parsed back to 1.5.
                String floatStr = getString(key, Float.toString(defValue));
                // An empty string gives the default instead of a parse error.
                if (TextUtils.isEmpty(floatStr)) {
                    return defValue;
                }
                value = Float.parseFloat(floatStr);
            }

        } catch (NumberFormatException e) {
            // Unparseable text yields the default, but the stored value is left in place.
            value = defValue;
        } catch (ClassCastException e) {
            // Value stored as a non-string: read it as such and store it again
            value = prefs.getFloat(key, defValue);
            edit().putFloat(key, value).apply();
        }

        return value;
    }

    @Override
    public int getInt(String key, int defValue) {
        Integer value;
        try {
            if (!encrypted) {
                try {
                    value = prefs.getInt(key, defValue);
                } catch (ClassCastException e) {
                    edit().remove(key).apply();
                    return defValue;
                }
            } else {
                String intStr = getString(key, Integer.toString(defValue));
                if (TextUtils.isEmpty(intStr)) {
                    return defValue;
                }
                // A decrypted "42" gives 42; "4.2" or an out-of-range value throws
                // NumberFormatException and falls to the default.
                value = Integer.parseInt(intStr);
            }

        } catch (NumberFormatException e) {
            value = defValue;
        } catch (ClassCastException e) {
            // Value stored as a non-string: read it as such and store it again
            value = prefs.getInt(key, defValue);
            edit().putInt(key, value).apply();
        }

        return value;
    }

    @Override
    public long getLong(String key, long defValue) {
        Long value;
        try {
            if (!encrypted) {
                try {
                    value = prefs.getLong(key, defValue);
                } catch (ClassCastException e) {
                    edit().remove(key).apply();
                    return defValue;
                }
            } else {
                String longStr = getString(key, Long.toString(defValue));
                if (TextUtils.isEmpty(longStr)) {
                    return defValue;
                }
                value = Long.parseLong(longStr);
            }

        } catch (NumberFormatException e) {
            value = defValue;
        } catch (ClassCastException e) {
            // Value stored as a non-string: read it as such and store it again
            value = prefs.getLong(key, defValue);
            edit().putLong(key, value).apply();
        }

        return value;
    }

    @Override
    public String getString(String key, String defValue) throws ClassCastException{
        // When the key is absent, this returns defValue itself, which the equality check below
        // relies on.
        String encryptedText = prefs.getString(key, defValue);
        if (encryptedText == null) {
            // A null default for a missing key returns null before any decryption is attempted.
            return null;
        }

        try {
            // 암호화를 사용하지 않는 환경에서 이전 암호화 메시지를 삭제
            if (!encrypted) {
                // In plain mode, a value that ends in '=' after trimming, as Base64 padding from
                // earlier encryption can, is removed and replaced by the default. For example, a
                // stored "abc=" returns defValue and the key is deleted.
                if (encryptedText.trim().endsWith("=")) {
                        edit().remove(key).apply();
                        encryptedText = defValue;
                }

            // 저장된 값이 기본값과 같으면 기본값을 반환
            } else if (encryptedText.equals(defValue)) {
                // A value matching the default, including the absent-key case, skips decryption
                // because the default is plain text.
                return defValue;
            // 암호화된 메시지를 복호화 한다.
            } else {
                encryptedText = cipher.decrypt(encryptedText);
            }

            return encryptedText;
            
        } catch (UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException
                | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | InvalidKeyException e) {
            // A decryption failure is logged remotely, the key is deleted and the default
            // returned, so one bad value is lost rather than failing every later read.
            RemoteLogger.logAssert(TAG, new ErrorReport(e, String.format(Locale.getDefault(),"getString 과정에 예외 발생 key: %s 삭제", key)).toString());
            edit().remove(key).apply();
            return defValue;
        }
    }

    @Deprecated
    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        // String sets pass through without encryption in either mode.
        return prefs.getStringSet(key, defValues);
    }

    /**
     * Registers a callback to be invoked when a change happens to a preference.
     *
     * @param listener The callback that will run.
     * @see #unregisterOnSharedPreferenceChangeListener
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Unregisters a previous callback.
     *
     * @param listener The callback that should be unregistered.
     * @see #registerOnSharedPreferenceChangeListener
     */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * As an inner class, it reads encrypted and cipher from the enclosing instance at each put, so
     * changing the key between puts changes how later values are written.
     */
    public class EncryptedEditor implements Editor {
        private Editor editor;

        private EncryptedEditor(Editor editor) {
            this.editor = editor;
        }

        /**
         * Set a String value in the preferences editor
         */
        @Override
        public EncryptedEditor putString(String key, String value) {
            try {
                // A null value skips encryption and goes to the raw editor, which Android treats
                // like remove.
                if (encrypted && value != null) {
                    editor.putString(key, cipher.encrypt(value));
                } else {
                    editor.putString(key, value);
                }
            } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException |
                     NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException |
                     NoSuchAlgorithmException e) {
                e.printStackTrace();
                // If encryption fails, the key is removed in this edit rather than stored as plain
                // text.
                editor.remove(key);
            }
            return this;
        }

        @Deprecated
        @Override
        public EncryptedEditor putStringSet(String key, Set<String> values) {
            editor.putStringSet(key, values);
            return this;
        }

        @Override
        public EncryptedEditor putInt(String key, int value) {
            if (!encrypted) {
                editor.putInt(key, value);
                return this;

            } else {
                // In encrypted mode, numbers become decimal text before encryption: 7 is stored as
                // the ciphertext of "7", which getInt parses back.
                return putString(key, Integer.toString(value));
            }
        }
        @Override
        public EncryptedEditor putLong(String key, long value) {
            if (!encrypted) {
                editor.putLong(key, value);
                return this;

            } else {
                return putString(key, Long.toString(value));
            }
        }

        @Override
        public EncryptedEditor putFloat(String key, float value) {
            if (!encrypted) {
                editor.putFloat(key, value);
                return this;

            } else {
                // Float.toString gives forms such as "1.0" or "1.0E10", both of which
                // Float.parseFloat in getFloat accepts.
                return putString(key, Float.toString(value));
            }
        }

        @Override
        public EncryptedEditor putBoolean(String key, boolean value) {
            if (!encrypted) {
                editor.putBoolean(key, value);
                return this;

            } else {
                return putString(key, Boolean.toString(value));
            }
        }

        @Override
        public EncryptedEditor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public EncryptedEditor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }

    private static class SingletonHolder {
        /**
         * Created when getInstance first touches this holder; class initialization runs once, so
         * all callers share this object.
         */
        private static final EncryptedPreferences INSTANCE = new EncryptedPreferences();
    }

}
