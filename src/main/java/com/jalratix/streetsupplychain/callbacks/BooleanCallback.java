package com.jalratix.streetsupplychain.callbacks;

/**
 * Custom callback with <code>Boolean</code> data type response.
 */
public interface BooleanCallback {
    /**
     * Declared with a primitive boolean, so a null result can never be delivered.
     */
    public void onResult(boolean status);
}
