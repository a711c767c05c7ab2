/*
 * Hosts the main drawer screen: a toolbar wired to a NavController whose top-level destination is
 * nav_home, and a navigation drawer whose item clicks this activity handles itself. Adding an
 * address first checks location permission and requests it with code 100 when neither fine nor
 * coarse is granted; onRequestPermissionsResult then opens the address screen. Login is started
 * for result with code 3, and onActivityResult uses the pending flags to pick the destination
 * shown after a successful login. onCreate must run before navController is used, since it is
 * assigned there.
 */
package com.jalratix.streetsupplychain.v2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.core.Manager;

/**
 * The type Landing dashboard activity.
 *
 **/
public class LandingDashboardActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

    private AppBarConfiguration mAppBarConfiguration;
    /**
     * At most one of these is acted on after login, checked in the order orders, notifications,
     * profile; the one acted on is reset to false.
     */
    private boolean pendingOrders = false;
    private boolean pendingNotifications = false;
    private boolean pendingProfile = false;
    public NavController navController;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Only nav_home is top-level, so every other destination shows an up arrow instead of the
        // drawer icon.
        mAppBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home)
                .setDrawerLayout(drawer)
                .build();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);

    }


    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Either permission is enough to go straight to the address screen; otherwise both are
     * requested together with code 100, which onRequestPermissionsResult matches.
     */
    public void requestLocationThenAddAddress() {
        if ((ContextCompat.checkSelfPermission(LandingDashboardActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(LandingDashboardActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {

            startActivity(new Intent(LandingDashboardActivity.this, V2AddAddressActivity.class));
        } else {
            ActivityCompat.requestPermissions(LandingDashboardActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.landing_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items whose ids match a navigation destination navigate there; any other item falls
        // through to the default handling.
        return NavigationUI.onNavDestinationSelected(item, Navigation.findNavController(this, R.id.nav_host_fragment))
                || super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Because the drawer listener is this activity rather than NavigationUI, only nav_logout
        // does anything here; every item, handled or not, closes the drawer and is reported as
        // consumed.
        switch (item.getItemId()) {

            case R.id.nav_logout: {
                // The logout item works as a login entry when no one is logged in.
                if (!Manager.getInstance().getSession().isLoggedIn()) {
                    openLogin();

                } else {
                    // Clears the login flag and the stored session, then logs out of Intercom; the
                    // activity stays open.
                    Manager.getInstance().getSession().setLoginStatus(false);
                    Manager.getInstance().getSession().clearAll();
                    Manager.getInstance().logoutIntercom();

                    Toast.makeText(this, "Logout Successfully!", Toast.LENGTH_SHORT).show();

                }

            }
        }

        if (drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }
        return true;
    }

    public void openOrders() {
        Intent intent = new Intent(LandingDashboardActivity.this,
                OrdersListingActivity.class);
        startActivity(intent);

    }

    /**
     * Open login or signup activity.
     */
    private void openLogin() {

        // Request code 3 is the one onActivityResult checks for.
        startActivityForResult(new Intent(this, V2LoginActivity.class), 3);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {

                // A grant of either fine or coarse location opens the screen, as in
                // requestLocationThenAddAddress.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                    Intent intent = new Intent(LandingDashboardActivity.this,
                            V2AddAddressActivity.class);
                    startActivity(intent);

                }

                return;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3) {

            // Only result code 201 from the login screen triggers the switch; any other result,
            // including a cancel, leaves the current screen as it is.
            if (resultCode == 201) {

                if (pendingOrders) {
                    pendingOrders = false;
                    // Popping first removes the current destination, so going back from the new
                    // screen does not return to it.
                    navController.popBackStack();
                    navController.navigate(R.id.nav_orders);
                } else if (pendingNotifications) {
                    pendingNotifications = false;
                    navController.popBackStack();
                    navController.navigate(R.id.nav_notification);
                } else if (pendingProfile) {
                    pendingProfile = false;
                    navController.popBackStack();
                    navController.navigate(R.id.nav_profile);
                }

            }

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
