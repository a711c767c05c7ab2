package com.jalratix.streetsupplychain.callbacks;

import com.jalratix.streetsupplychain.network.Payload;

/**
 * Callback for <code>Payload</code> response type
 */
public interface ApiResponseCallback {
    /**
     * Single abstract method, so a lambda can serve as this callback.
     */
    public void onResponse(Payload response);
}
