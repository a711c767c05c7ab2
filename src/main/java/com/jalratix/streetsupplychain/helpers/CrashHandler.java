package com.jalratix.streetsupplychain.helpers;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was set before this one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final String screen;

    public CrashHandler(Context context) {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        screen = context.getClass().getSimpleName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "Uncaught exception on " + screen + " in " + thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
