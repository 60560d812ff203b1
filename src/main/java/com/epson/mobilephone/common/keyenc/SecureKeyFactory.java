/*
 * Encrypts and decrypts text with AES under a key read once from a native library, and turns the
 * ciphertext into URL-safe Base64 and back. The first getInstance call builds the shared instance:
 * its constructor loads the library and reads the key, and later calls only reset the provider
 * name. Encode and Decode pass bytes to encodeAes and decodeAes. Those fit the key to 16 bytes
 * with makeKeyBytes and take a Cipher from getCipher. Any failure along the way makes the public
 * methods return an empty string rather than throw.
 */
package com.epson.mobilephone.common.keyenc;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SecureKeyFactory {
    /**
     * Created by the first getInstance call and reused after that; the Context passed to later
     * calls is not used.
     */
    static SecureKeyFactory instance;

    private final int ENCRYPT_KEY_BYTES = 16;
    private final String ENCRYPT_ALGORITHM = "AES";
    private final String ENCRYPT_METHOD = ENCRYPT_ALGORITHM + "/ECB/PKCS5Padding";

    private final String ENCRYPT_PROVIDER = "AndroidOpenSSL";

    private final Charset charset = Charset.forName("UTF8");

    /**
     * Raw bytes from navite_getKey; while this is null, Encode and Decode return an empty string
     * without building a cipher.
     */
    private byte[] key;

    native byte[] navite_getKey(Context context);
    native byte[] navite_getAppKey(Context context);

    protected Context  mAppContext = null;

    String mSecurityProvider;

    protected SecureKeyFactory(Context context) {

        mSecurityProvider = ENCRYPT_PROVIDER;

        key = null;

        try {
            // The library has to be loaded before the native key call at the end of this
            // constructor.
            System.loadLibrary("keyenclib");
        } catch (Exception e){
            e.printStackTrace();
        }


        // Keeps the application context rather than the caller's, because the shared instance
        // outlives any single caller.
        mAppContext = context.getApplicationContext();
        key = navite_getKey(mAppContext);

    }

    public static SecureKeyFactory getInstance(Context context){
        return getInstance(context, null);
    }

    public static SecureKeyFactory getInstance(Context context, String securityProvider){
        if(instance == null){
            instance = new SecureKeyFactory(context);
        }

        // The instance is shared, so the provider chosen here applies to every later Encode and
        // Decode from any caller; null restores AndroidOpenSSL.
        if (securityProvider == null){
            instance.mSecurityProvider = instance.ENCRYPT_PROVIDER;
        } else {
            if (instance.mSecurityProvider.equals(securityProvider) == false) {
                instance.mSecurityProvider = securityProvider;
            }
        }

        return instance;
    }

    private Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException{
       Cipher ret;
       // If the named provider is missing or lacks the transformation, this falls back to the
       // default provider lookup; NoSuchPaddingException still goes up to encodeAes or decodeAes,
       // which catch it.
       try {
           ret = Cipher.getInstance(ENCRYPT_METHOD, mSecurityProvider);
       }catch(NoSuchProviderException | NoSuchAlgorithmException e){
           e.printStackTrace();
           ret = Cipher.getInstance(ENCRYPT_METHOD);
       }
       return ret;
    }

    public String Encode(String strText) {
        String ret;
        if(key == null) return "";
        // strText must not be null; its UTF-8 bytes are what gets encrypted.
        byte[] encoded = encodeAes(strText.getBytes(charset), key);
        if(encoded == null)
            return "";
        // Decode must use the same flags: URL_SAFE replaces '+' and '/' with '-' and '_', and
        // NO_WRAP leaves out line breaks.
        ret = Base64.encodeToString(encoded, Base64.URL_SAFE | Base64.NO_WRAP);
        if(ret == null)
            return "";
        return ret;
    }

    public String Decode(String strText) {
        String ret;
        if(key == null) return "";
        // strText must be Base64 in the URL-safe alphabet, made by Encode under the same key.
        byte[] decoded = Base64.decode(strText, Base64.URL_SAFE | Base64.NO_WRAP);
        if(decoded  == null)
            return "";
        byte[] encodedBytes = decodeAes(decoded, key);
        if(encodedBytes == null)
            return "";
        // Decrypted bytes are read as UTF-8, which matches how Encode produced them.
        ret = new String(encodedBytes,charset);
        return ret;
    }

    byte[] encodeAes(byte[] servicedata,byte[] key){
        if(servicedata == null || key == null)
            return null;
        byte[] ret = null;
        try {
            // Example: a 10-byte native key gets 6 zero bytes appended, and a 20-byte key keeps
            // its first 16, so the cipher always gets a 128-bit AES key.
            key = makeKeyBytes(ENCRYPT_KEY_BYTES, key);

            final Cipher cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ENCRYPT_ALGORITHM));
            ret = cipher.doFinal(servicedata);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Copies in into a new array of exactly bytes length, zero-filling past the end of in; longer
     * input is cut off at bytes.
     */
    byte[] makeKeyBytes(int bytes, byte[] in){
        byte[] ret = new byte[bytes];
        for(int ix=0; ix < ret.length; ix++){
            if(ix < in.length){
                ret[ix] = in[ix];
            }else{
                ret[ix] = 0;
            }
        }
        return ret;
    }
    byte[] decodeAes(byte[] servicedata,byte[] key){
        if(servicedata == null || key == null)
            return null;
        byte[] ret = null;
        try {

            key = makeKeyBytes(ENCRYPT_KEY_BYTES, key);

            final Cipher cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ENCRYPT_ALGORITHM));
            ret = cipher.doFinal(servicedata);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the 16-byte MD5 digest of bytes, or the one-byte array {0} if the platform has no
     * MD5; no other method here calls it.
     */
    public static byte[] getMd5(byte[] bytes){
        MessageDigest md;
        byte[] ret = {0};

        try {
            md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            ret = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
