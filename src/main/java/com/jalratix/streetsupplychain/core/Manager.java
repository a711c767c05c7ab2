package com.jalratix.streetsupplychain.core;

import android.content.Context;

import com.jalratix.streetsupplychain.preferences.SessionPreferences;

import io.intercom.android.sdk.Intercom;

/**
 * Holds what the whole app shares: the application context, the session and the user's email.
 * The Application class hands it the context before any screen starts.
 */
public class Manager {

    private static Manager instance;

    /**
     * Shown as the progress text instead of the generic wait text when it is not empty.
     */
    public String email = "";

    private Context applicationContext;
    private SessionPreferences session;

    public static synchronized Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    /**
     * A new context also starts a new session object, so the session reads that context's
     * preferences.
     */
    public void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
        session = null;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public SessionPreferences getSession() {
        if (session == null) {
            session = new SessionPreferences();
        }
        return session;
    }

    public void logoutIntercom() {
        Intercom.client().logout();
    }
}
