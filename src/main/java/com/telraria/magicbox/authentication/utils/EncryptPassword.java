package com.telraria.magicbox.authentication.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptPassword {


    
    private enum EncryptMode 
    {ENCRYPT,DECRYPT;}
    
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    byte[] key = new byte[32];
    byte[] iv = new byte[16];
    
    public EncryptPassword() throws NoSuchAlgorithmException, NoSuchPaddingException {
    	
    }


    public static final String md5(String s) {
        try {
          
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

           
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    private String encryptDecrypt(String message, String key, EncryptMode enMode,String iv)throws UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
            {
            String outputString = "";
            int len = key.getBytes(StandardCharsets.UTF_8).length; //length of the key	provided
            
            if (key.getBytes(StandardCharsets.UTF_8).length > this.key.length) 
            {
                len = this.key.length;
            }

            int ivlen = iv.getBytes(StandardCharsets.UTF_8).length; //length of the iv	provided
            
            if (iv.getBytes(StandardCharsets.UTF_8).length > this.iv.length) 
            {
                ivlen = this.iv.length;
            }
            
            Arrays.fill(this.key, (byte) 0);
            System.arraycopy(key.getBytes(StandardCharsets.UTF_8), 0, this.key, 0, len);
           
            Arrays.fill(this.iv, (byte) 0);
            System.arraycopy(iv.getBytes(StandardCharsets.UTF_8), 0, this.iv, 0, ivlen);

            SecretKeySpec keySpec = new SecretKeySpec(this.key, "AES"); // Create a new SecretKeySpec for the specified key data and algorithm name.
            IvParameterSpec ivSpec = new IvParameterSpec(this.iv); // Create a new IvParameterSpec instance with the bytes from the specified buffer iv used as initialization vector.

            // encryption
            if (enMode.equals(EncryptMode.ENCRYPT)) 
            {
                  
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec); // Initialize this cipher instance

                byte[] results = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8)); // Finish multi-part transformation (encryption)
                

                outputString = Base64.encodeToString(results, Base64.DEFAULT);
              
            }

            // decryption
            if (enMode.equals(EncryptMode.DECRYPT)) {

            	 cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            	 byte[] decodedValue = android.util.Base64.decode(message.getBytes(),android.util.Base64.DEFAULT);
            	 
                 byte[] decryptedByteValue = cipher.doFinal(decodedValue);
                 outputString =  new String (decryptedByteValue);
                 
                 
            }
            
            return outputString;
    }

    public static String SHA256(String text, int length) throws NoSuchAlgorithmException, UnsupportedEncodingException  {

    	String resultString;
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(text.getBytes(StandardCharsets.UTF_8));
		
		
		StringBuffer result = new StringBuffer();
		byte[] bytes = md.digest();
		for(int i=0; i<bytes.length; i++)
		{
			result.append(String.format("%02x", bytes[i]));
		}
		
		if(length > result.toString().length())
		{
			
			resultString = result.toString();
		}
		else
		{
			resultString =  result.toString().substring(0, length);
		}


			return resultString;

	}
    
    /**
     * This function encrypts the plain text to cipher text using the key
     * provided. You'll have to use the same key for decryption
     *
     * @param plainText - plain text to encrypt
     * @param key - key used to encrypt
     * @param vector - initialization vector
     * @return returns encrypted (cipher) text
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public String encrypt(String plainText, String key, String vector) throws InvalidKeyException,
            UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return encryptDecrypt(plainText, key, EncryptMode.ENCRYPT,vector);
    }

    /**
     * This funtion decrypts the encrypted text using the key provided. You'll
     * have to use the same key which you used during encryprion
     *
     * @param encryptedText - encrypted (cipher) text
     * @param key - key used to for decryption
     * @param vector - initialization vector
     * @return returns plain text (decrypted text)
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public String decrypt(String encryptedText, String key, String vector) throws InvalidKeyException,
            UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, 
           BadPaddingException {
        return encryptDecrypt(encryptedText, key, EncryptMode.DECRYPT,vector);
    }
  
    
    
  //random hex string, cut to the given size
    
	public static String generateRandomIV(int size) {
		
		String result;
		SecureRandom random = new SecureRandom();
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		
		StringBuffer ivResult = new StringBuffer();
    	for(int i=0; i<iv.length; i++)
    	{
    		ivResult.append(String.format("%02x", iv[i]));
    	}
    	if(size > ivResult.toString().length())
		{
			
			result = ivResult.toString();
		}
		else
		{
			result =  ivResult.toString().substring(0, size);
		}
    	
    	return result;
		
	}  
    
}
