package com.labelprint.sdk.comm;

/**
 * Checked exception for a failed open, close, write or read on a printer connection.
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 4187336457019622410L;

    public ConnectionException(String message) {
        super(message);
    }
}
