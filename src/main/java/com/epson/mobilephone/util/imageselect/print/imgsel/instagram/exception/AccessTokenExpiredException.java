package com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception;

/**
 * Thrown when Instagram rejects the access token as expired (error code 2).
 */
public class AccessTokenExpiredException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * No message or cause is kept; the type alone tells what failed.
     */
    public AccessTokenExpiredException() {
        super();
    }
}
