package com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception;

/**
 * Thrown when the Instagram server cannot be reached (no network, unknown host).
 */
public class AccessNetworkErrorException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * No message or cause is kept; the type alone tells what failed.
     */
    public AccessNetworkErrorException() {
        super();
    }
}
