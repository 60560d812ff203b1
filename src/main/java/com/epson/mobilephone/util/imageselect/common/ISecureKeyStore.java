package com.epson.mobilephone.util.imageselect.common;

import android.content.Context;

/**
 * Access to the Instagram API keys. The keys are kept encoded; SecureKeyStore encodes and decodes
 * them with the key that SecureKeyFactory takes from the native library.
 */
public interface ISecureKeyStore {
    String createKey(Context cont);

    String getApiKeyA(Context cont);

    String getSecKeyA(Context cont);

    String getApiKeyA(String apiKey);

    String getSecKeyA(String secKey);

    String createApiKeyA(Context cont);

    String createSecKeyA(Context cont);
}
