package com.jalratix.streetsupplychain;

import android.app.Application;

import com.jalratix.streetsupplychain.core.Manager;

/**
 * Gives Manager the application context before any screen, service or task asks for the session.
 */
public class SupplyChainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Manager.getInstance().setApplicationContext(this);
    }
}
