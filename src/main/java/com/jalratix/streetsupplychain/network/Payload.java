package com.jalratix.streetsupplychain.network;

/**
 * The outcome of one request: a user-facing message, the error code of a failed request, whether
 * it succeeded, and the parsed reply.
 */
public class Payload {
    public String message = "";
    public int code;
    public boolean success;
    public Object value;
}
