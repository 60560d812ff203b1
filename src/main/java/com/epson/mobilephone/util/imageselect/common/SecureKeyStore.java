/*
 * Adapts SecureKeyFactory to the ISecureKeyStore interface. It encrypts or decrypts the constant
 * strings A_KEY and A_SEC, or encoded text from the caller, with the factory's shared key.
 */
package com.epson.mobilephone.util.imageselect.common;

import android.content.Context;

public class SecureKeyStore implements ISecureKeyStore {
    public static final String A_KEY    = "YOUR_API_KEY";
    public static final String A_SEC    = "YOUR_API_SECRET";

    public SecureKeyStore(){
    }

    @Override
    public String createKey( Context cont )
    {
        return SecureKeyFactory.getInstance(cont).getKey();
    }

    @Override
    public String getApiKeyA( Context cont )
    {
        return SecureKeyFactory.getInstance(cont).Decode(A_KEY);
    }

    @Override
    public String getSecKeyA( Context cont )
    {
        return SecureKeyFactory.getInstance(cont).Decode(A_SEC);
    }

    /**
     * Uses the no-argument getInstance, so a Context overload must have run first; otherwise
     * getInstance returns null and this call throws.
     */
    @Override
    public String getApiKeyA( String apiKey ) {
        return SecureKeyFactory.getInstance().Decode(apiKey);
    }

    @Override
    public String getSecKeyA( String secKey )
    {
        return SecureKeyFactory.getInstance().Decode(secKey);
    }

    @Override
    public String createApiKeyA( Context cont )
    {
        return SecureKeyFactory.getInstance(cont).Encode(A_KEY);
    }

    @Override
    public String createSecKeyA( Context cont )
    {
        return SecureKeyFactory.getInstance(cont).Encode(A_SEC);
    }
}
