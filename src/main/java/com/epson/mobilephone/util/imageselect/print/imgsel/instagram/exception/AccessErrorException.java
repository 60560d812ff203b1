package com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception;

/**
 * Thrown when an Instagram request fails for a reason other than the network or an expired token.
 */
public class AccessErrorException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * No message or cause is kept; the type alone tells what failed.
     */
    public AccessErrorException() {
        super();
    }
}
