package com.jalratix.streetsupplychain;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.v2.LandingDashboardActivity;
import com.jalratix.streetsupplychain.v2.V2LoginActivity;

/**
 * The launcher: a logged-in user goes straight to the dashboard, anyone else to the login screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Manager.getInstance().getSession().isLoggedIn()) {
            startActivity(new Intent(this, LandingDashboardActivity.class));
        } else {
            startActivity(new Intent(this, V2LoginActivity.class));
        }
        finish();
    }
}
