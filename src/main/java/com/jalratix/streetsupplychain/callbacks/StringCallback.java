package com.jalratix.streetsupplychain.callbacks;

/**
 * Custom callback with <code>String</code> data type response.
 */
public interface StringCallback {
    /**
     * Single abstract method, so callers can pass a lambda or method reference.
     */
    public void onResult(String response);
}
