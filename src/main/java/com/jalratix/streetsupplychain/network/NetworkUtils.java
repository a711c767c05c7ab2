/*
 * Maps HttpHelper's error codes to the text shown to users, and forwards the connectivity check to
 * a new HttpHelper built on the given context.
 */
package com.jalratix.streetsupplychain.network;

import android.content.Context;

import com.jalratix.streetsupplychain.api.HttpHelper;

/**
 * Messages for HttpHelper's error codes, and the connection check the screens make on start.
 */
public class NetworkUtils {

    public static String getErrorMessage(int code) {
        switch (code) {
            case HttpHelper.MANAGER_ERROR_TIMEOUT:
                return "The server took too long to answer. Please try again.";
            case HttpHelper.MANAGER_ERROR_INVALID_RESPONSE:
                return "The server sent an answer that could not be read.";
            case HttpHelper.MANAGER_ERROR_API_FAILED:
            // Both API failure codes, including the EOF one, produce the same retry text, so the
            // message alone cannot tell them apart.
            case HttpHelper.MANAGER_ERROR_API_FAILED_EOF:
                return "The request failed. Please try again.";
            case HttpHelper.MANAGER_ERROR_INVALID_JSON:
                return "The server sent no data.";
            case HttpHelper.MANAGER_ERROR_INVALID_TOKEN:
                return "Your session has expired. Please log in again.";
            // Any code not listed here gets the generic retry text.
            default:
                return "Something went wrong. Please try again.";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return new HttpHelper(context).isNetworkAvailable();
    }
}
