package com.jalratix.streetsupplychain.network;

import android.content.Context;

import com.jalratix.streetsupplychain.api.HttpHelper;

/**
 * Messages for HttpHelper's error codes, and the connection check the screens make on start.
 */
public class NetworkUtils {

    public static String getErrorMessage(int code) {
        switch (code) {
            case 1800:
                return "The server took too long to answer. Please try again.";
            case 1801:
                return "The server sent an answer that could not be read.";
            case 1802:
            case 18022:
                return "The request failed. Please try again.";
            case 1804:
                return "The server sent no data.";
            case 1807:
                return "Your session has expired. Please log in again.";
            default:
                return "Something went wrong. Please try again.";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return new HttpHelper(context).isNetworkAvailable();
    }
}
