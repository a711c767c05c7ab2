/*
 * Writes debug-level log lines; String.valueOf turns a null message into "null".
 */
package com.jalratix.streetsupplychain.helpers;

import android.util.Log;

public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
