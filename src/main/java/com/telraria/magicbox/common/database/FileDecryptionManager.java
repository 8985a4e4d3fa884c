/*
 * Decrypts AES/CBC content with a hex-encoded key, either from one file into another or from a
 * hex-text byte array into plain bytes. Both paths turn the key text into bytes with
 * hexStringToByteArray and initialise the single Cipher held by the instance with the fixed iv
 * array. Because every call re-initialises that shared cipher, calls on one instance must not
 * overlap across threads.
 */
package com.telraria.magicbox.common.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileDecryptionManager {
    /**
     * Created once in the constructor, which throws GeneralSecurityException if the platform lacks
     * the transformation.
     */
    private Cipher aesCipher;
    private final String ENC_TECH = "AES/CBC/PKCS5Padding";
    byte[] iv = {0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00};

    public FileDecryptionManager() throws GeneralSecurityException {
        aesCipher = Cipher.getInstance(ENC_TECH);
    }

    /**
     * Streams the decrypted content of in into out through a CipherInputStream. IOException and
     * InvalidKeyException are rethrown unchanged, while any other failure, such as a bad parameter
     * or an odd-length key string, is wrapped in an IOException.
     */
    public void decrypt(final File in, final File out, final String aesKey)
            throws IOException, InvalidKeyException {
        {
            try {
                byte[] key_bytes = hexStringToByteArray(aesKey);
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                SecretKeySpec skeySpec = new SecretKeySpec(key_bytes, ENC_TECH);
                aesCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
                InputStream is = new CipherInputStream(new FileInputStream(in), aesCipher);
                try {
                    // Creates out if it is absent; FileOutputStream then truncates it if it
                    // already exists.
                    out.createNewFile();
                    OutputStream os = new FileOutputStream(out);
                    // The output closes before the input, in nested finally blocks, so both close
                    // even when copy fails.
                    try {
                        copy(is, os);
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }
            }
            catch (IOException | InvalidKeyException e) {
               e.printStackTrace();
               throw e;
            }
            catch (Exception e) {
               e.printStackTrace();
               throw new IOException(e);
            }
        }
    }

    /**
     * Expects inData to be hex text of the ciphertext. For example, 64 hex characters decode to 32
     * bytes, two AES blocks, which doFinal turns into 16 to 31 plain bytes once padding is
     * stripped. Any exception makes it return inData unchanged, so callers receive the input back
     * rather than an error.
     */
    public byte[] decryptDataStream(final byte[] inData,final String aesKey)
    {
        {
            try {
                byte[] key_bytes = hexStringToByteArray(aesKey);
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                SecretKeySpec skeySpec = new SecretKeySpec(key_bytes, ENC_TECH);
                aesCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
                // new String reads the hex text with the platform default charset.
                byte[] decoded = hexStringToByteArray(new String(inData));
                byte[] dts = aesCipher.doFinal(decoded);
                InputStream is = new ByteArrayInputStream(dts);
                ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
                copy(is, os);
                is.close();
                os.close();
                return os.toByteArray();
            }
            catch (Exception e) {
                e.printStackTrace();
                return inData;
            }
        }
    }

    /**
     * Turns each pair of hex characters into one byte, high digit first; "0a1F" gives {0x0a,
     * 0x1f}. The length must be even, because an odd length reads one character past the end and
     * throws StringIndexOutOfBoundsException.
     */
    public byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Moves data in 1024-byte chunks until read returns -1. It closes neither stream, leaving that
     * to the caller.
     */
    private void copy(InputStream is, OutputStream os) throws IOException {
        int i;
        byte[] b = new byte[1024];
        while((i = is.read(b)) != -1) {
            os.write(b, 0, i);
        }
    }
}
