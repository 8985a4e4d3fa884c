// Stand-in for the school's web server: the ciphers of its protocol (sign-in credentials, content keys, content files).
package schoolserver;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

final class Crypto {

    private Crypto() {
    }

    /**
     * Sign-in credentials: the app picks a random 32-hex-digit key K and sends it along; the text is
     * AES/CBC/PKCS5Padding with the ASCII of the first 32 hex digits of SHA-256(K) as key and the
     * ASCII of K's first 16 characters as IV, in Base64. Returns null when it does not decrypt.
     */
    static String decryptCredential(String base64, String k) {
        if (base64 == null || k == null || k.length() < 16) return null;
        try {
            byte[] key = sha256Hex(k).substring(0, 32).getBytes(StandardCharsets.UTF_8);
            byte[] iv = k.substring(0, 16).getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A product's content key as the catalogue sends it (contentAesKey): the hex file key encrypted
     * with the tenant's database key of service 8, AES-256/CBC/PKCS5Padding, key SHA-256(password),
     * zero IV, Base64 without line breaks.
     */
    static String wrapContentKey(String password, String hexKey) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(c.doFinal(hexKey.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Content files: AES/CBC/PKCS5Padding with the hex file key and a zero IV. */
    static byte[] encryptContent(byte[] data, String hexKey) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(hexKey), "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256Hex(String s) throws Exception {
        return toHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5Hex(byte[] b) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
