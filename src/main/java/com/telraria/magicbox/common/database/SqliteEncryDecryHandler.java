/*
 * Derives an AES key from a seed string and uses it to encrypt or decrypt text, passing ciphertext
 * around as uppercase hex. The public encrypt turns the seed into key bytes with getRawKey,
 * encrypts the text's bytes and hex-encodes the result; decrypt reverses this with toByte, the
 * private decrypt and a new String. getRawKey feeds the seed to a SHA1PRNG generator registered by
 * the nested provider class. Decryption works only if that generator gives the same key again for
 * the same seed. The hex helpers also work on their own for plain strings.
 */
package com.telraria.magicbox.common.database;

import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/*
 * This class to handle the encryption/decryption purpose.
 *
 */
public class SqliteEncryDecryHandler {
    /**
     * Indexed by a nibble value from 0 to 15, so the position of each character is its hex digit
     * value.
     */
    private final static String HEX = "0123456789ABCDEF";
    private static final String ALGORITHM = "SHA1PRNG";
    private static final String ENC_TECH = "AES";
    private static final String PROVIDER = "Crypto";

    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }

    private static byte[] getRawKey(byte[] seed) throws Exception {
        // The generator is seeded before init uses it, so the key bytes come from the caller's
        // seed.
        KeyGenerator kgen = KeyGenerator.getInstance(ENC_TECH);
        SecureRandom sr = SecureRandom.getInstance(ALGORITHM, new CryptoProvider());
        sr.setSeed(seed);
        // A 256-bit key gives 32 raw bytes, the length the SecretKeySpec in encrypt and decrypt is
        // built from.
        kgen.init(256, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, ENC_TECH);
        // The bare name "AES" lets the platform choose the default mode and padding, and decrypt
        // uses the same name so both sides agree.
        Cipher cipher = Cipher.getInstance(ENC_TECH);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, ENC_TECH);
        Cipher cipher = Cipher.getInstance(ENC_TECH);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Uses the platform default charset, as fromHex does when it rebuilds the string.
     */
    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * Reads the string two characters at a time, so an odd trailing character is dropped; "0AFF"
     * gives length 2 and bytes 0x0A and 0xFF.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        // A null array gives an empty string rather than an exception.
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // For b = -1, b >> 4 is sign-extended to -1, and masking with 0x0f gives 15, so both
        // nibbles print as 'F'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * Maps the SHA1PRNG SecureRandom name to an implementation class named by string; getRawKey
     * passes an instance of this provider.
     */
    public static class CryptoProvider extends Provider {
        public CryptoProvider() {
            super(PROVIDER, 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG",
                    "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
