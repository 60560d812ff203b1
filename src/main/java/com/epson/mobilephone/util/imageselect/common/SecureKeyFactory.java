/*
 * Holds one process-wide AES key, taken from the native navite_getKey call, and uses it to turn
 * strings into URL-safe Base64 ciphertext and back. The first getInstance call that gets a Context
 * creates the single instance: it loads the "imageselect" native library and reads the key through
 * the application context. Later calls only change which cipher provider is used. Encode and
 * Decode go through encodeAes and decodeAes, which fit the key to 16 bytes with makeKeyBytes and
 * get a new Cipher from getCipher on every call.
 */
package com.epson.mobilephone.util.imageselect.common;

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
    private final int   ENCRYPT_KEY_BYTES   = 16;
    private final String ENCRYPT_ALGORITHM  = "AES";
    private final String ENCRYPT_METHOD     = "AES/ECB/PKCS5Padding";
    private final String ENCRYPT_PROVIDER   = "AndroidOpenSSL";
    private final Charset charset = Charset.forName("UTF8");

    protected Context    mAppContext    = null;             // Applicationコンテキスト
    String         mSecurityProvider;

    /**
     * Shared instance, set only by getInstance(Context, String) and never cleared.
     */
    static SecureKeyFactory instance = null;
    private byte[]  key = null;

    native byte[] navite_getKey( Context cont );
    native byte[] navite_getAppKey( Context cont );

    protected SecureKeyFactory( Context cont )
    {
        mSecurityProvider = ENCRYPT_PROVIDER;
        key = null;
        // ネイティブライブラリをロード
        try {
            System.loadLibrary("imageselect");
        } catch (Exception  e) {
            e.printStackTrace();
        }
        mAppContext = cont.getApplicationContext();
        // If the native call returns null, Encode and Decode return "" for every input.
        key = navite_getKey(mAppContext);
    }

    public static SecureKeyFactory getInstance( Context cont )
    {
        return getInstance(cont, null);
    }
    /**
     * Only the first call's Context is used; later calls reuse the instance and just reset
     * mSecurityProvider, back to AndroidOpenSSL when securityProvider is null.
     */
    public static SecureKeyFactory getInstance( Context cont, String securityProvider )
    {
        if (null == instance) {
            instance = new SecureKeyFactory(cont);
        }
        if( null == securityProvider ){
            instance.mSecurityProvider = instance.ENCRYPT_PROVIDER;
        }else{
            if( !instance.mSecurityProvider.equals( securityProvider ) )
                instance.mSecurityProvider = securityProvider;
        }

        return instance;
    }

    /**
     * Returns null until one of the Context overloads has created the instance.
     */
    public static SecureKeyFactory getInstance()
    {
        if (null == instance) {
            return null;
        }
        return instance;
    }

    /**
     * If the named provider or the transformation is missing, this falls back to the platform
     * default provider for AES/ECB/PKCS5Padding; if that second lookup fails, the exception goes
     * to the caller.
     */
    private Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher=null;
        try{
            cipher = Cipher.getInstance(ENCRYPT_METHOD,mSecurityProvider);
        }
        catch (NoSuchProviderException|NoSuchAlgorithmException e){
            e.printStackTrace();

            cipher = Cipher.getInstance(ENCRYPT_METHOD);
        }

        return cipher;
    }

    //	共通鍵を文字列で返す。
    public String getKey( )
    {
        return key.toString();
    }

    /**
     * Encrypts the UTF-8 bytes of value and Base64-encodes them without line breaks, using - and _
     * in place of + and /. With PKCS5 padding a 10-byte input becomes 16 cipher bytes and then 24
     * characters. Returns "" when no key is loaded or encryption fails; the local key here shadows
     * the field and holds the encoded text.
     */
    public String Encode( String value )
    {
        if( key == null )
            return "";

        byte[] tmpbuf = encodeAes(value.getBytes(charset),key);
        if( tmpbuf == null )
            return "";

        String  key = Base64.encodeToString(tmpbuf,
                Base64.NO_WRAP | Base64.URL_SAFE);

        if( key == null )
            return "";
        return key;
    }

    /**
     * Reverses Encode: Base64 text to cipher bytes to a UTF-8 string. Returns "" when no key is
     * loaded or decryption fails, for example when the padding does not check out under this key.
     */
    public String Decode( String value )
    {
        if( key == null )
            return "";

        byte[] src = Base64.decode(value,
                Base64.NO_WRAP | Base64.URL_SAFE);
        if( src == null )
            return "";

        byte[] dst = decodeAes(src,key);
        if( dst == null )
            return "";

        return new String(dst,charset);
    }

    //	encode: AES - ECB
    byte[] encodeAes(byte[] srcData, byte[] strKey)
    {
        if (srcData == null || strKey == null) {
            return null;
        }

        byte[] result = null;
        try {
            final byte[] aesKey = makeKeyBytes(ENCRYPT_KEY_BYTES,strKey);

            // 暗号化/復号化の設定
            Cipher cipher = getCipher();
            // Any exception is printed and swallowed, so a null result means failure and Encode
            // turns it into "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, ENCRYPT_ALGORITHM));

            // 暗号化
            result = cipher.doFinal(srcData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //	共通鍵を作成する。
    byte[] makeKeyBytes(int len,byte[] srcKey) {
        byte[] keyBytes = new byte[len];
        for (int i = 0; i < len; i++) {
            if (i < srcKey.length) {
                keyBytes[i] = srcKey[i];
            } else {
                keyBytes[i] = '\0';
            }
        }
        return keyBytes;
    }

    //	decode: AES - ECB
    byte[] decodeAes(byte[] srcData, byte[] strKey)
    {
        if (srcData == null || strKey == null) {
            return null;
        }

        byte[] result = null;
        try {
            final byte[] aesKey = makeKeyBytes(ENCRYPT_KEY_BYTES,strKey);

            // 暗号化/復号化の設定
            Cipher cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, ENCRYPT_ALGORITHM));

            // 復号化
            result = cipher.doFinal(srcData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //	hash: MD5
    static public byte[] getMd5( byte[] srcData )
    {
        byte[] buf = {0};
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update( srcData );
            buf = mDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return buf;
    }

}
