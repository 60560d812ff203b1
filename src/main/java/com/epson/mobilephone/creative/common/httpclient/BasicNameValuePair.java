package com.epson.mobilephone.creative.common.httpclient;

import androidx.core.util.Pair;

/**
 * Name and value are held in the pair's first and second fields, so both may be null when null is
 * passed in.
 */
public class BasicNameValuePair extends Pair<String, String> {
    public BasicNameValuePair(String key, String value) {
        super(key, value);
    }

    /**
     * Returns the name.
     *
     * @return The name
     */
    public String getName() {
        return first;
    }

    /**
     * Returns the value.
     *
     * @return The value
     */
    public String getValue() {
        return second;
    }
}
