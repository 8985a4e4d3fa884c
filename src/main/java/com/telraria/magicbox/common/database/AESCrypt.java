package com.telraria.magicbox.common.database;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a product's content key (Products.contentAesKey) with the device key from the server
 * (AppConstants.AES_ENCRYPTION_DECRYPTION_KEY): AES-256/CBC/PKCS#5 padding, zero IV, the AES key
 * being the SHA-256 of the device key's UTF-8 bytes, the cipher text Base64.
 */
public class AESCrypt {

    private static final byte[] IV = new byte[16];

    public static String decrypt(String password, String base64CipherText) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        byte[] plain = cipher.doFinal(Base64.decode(base64CipherText, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
