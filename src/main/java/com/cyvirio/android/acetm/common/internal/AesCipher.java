/*
 * Performs AES-CBC with PKCS5 padding under a single 16-byte key. It turns UTF-8 text into Base64
 * text and back, or hands out initialized Cipher objects to callers that process data themselves.
 * The constructor fixes the key and IV once, and every method builds a new Cipher from that pair.
 * Output from an instance can therefore be read back by any instance built from the same key
 * string.
 */
package com.cyvirio.android.acetm.common.internal;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesCipher {
    private String iv;
    private Key key;

    AesCipher(String key) throws InvalidKeySizeException, UnsupportedEncodingException {
        byte[] keyBytes = key.getBytes("UTF-8");

        // The key's UTF-8 form must be exactly 16 bytes, which selects AES-128. The substring
        // below also needs 16 characters, so in effect only 16 one-byte characters pass both.
        if(keyBytes.length != 16){
            throw new InvalidKeySizeException(key);
        }

        // The IV is the key's own first 16 characters and is the same for every message.
        this.iv = key.substring(0, 16);
        this.key = new SecretKeySpec(keyBytes, "AES");
    }

    String decrypt(String cipherText) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(this.iv.getBytes("UTF-8")));

        // doFinal strips the padding; a wrong key or altered data surfaces as BadPaddingException.
        byte[] original = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));

        if(original == null) {
            throw new BadPaddingException("암호화 결과가 null 입니다.");
        }

        return new String(original, "UTF-8");
    }

    String encrypt(String plainText) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(this.iv.getBytes()));

        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));

        // Base64.DEFAULT wraps long output and ends it with a newline, so readers must trim before
        // checking the last character.
        return Base64.encodeToString( encrypted, Base64.DEFAULT);
    }


    Cipher createEncryptCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(this.iv.getBytes()));

        return cipher;
    }

    Cipher createDecryptCipher() throws NoSuchPaddingException, NoSuchAlgorithmException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(this.iv.getBytes("UTF-8")));

        return cipher;
    }


}
