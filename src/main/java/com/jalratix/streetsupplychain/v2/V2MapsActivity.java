/*
 * Lets the user choose a place and returns it to the caller. On start it reverse-geocodes a cached
 * fix from an enabled provider, and the search button geocodes typed text instead. Both paths go
 * through GeocodeTask, whose main-thread result replaces the shared place field and the address
 * text. Confirm turns the latest place into a JSON string and finishes with RESULT_OK; while no
 * place exists it only shows a toast.
 */
package com.jalratix.streetsupplychain.v2;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalratix.streetsupplychain.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The place picker: starts at the device's last known location, lets the user look another place
 * up by name, and answers RESULT_OK with the place as JSON in PLACE_DATA.
 */
public class V2MapsActivity extends AppCompatActivity {

    private TextView addressView;
    private EditText searchInput;
    /**
     * Holds the latest successful lookup and is what confirm returns. It stays null until a lookup
     * succeeds, and a failed lookup leaves the earlier place untouched.
     */
    private Address place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_maps);
        addressView = findViewById(R.id.address_tv);
        searchInput = findViewById(R.id.search_etv);
        findViewById(R.id.back_icon_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = searchInput.getText().toString().trim();
                // Blank input starts no lookup. The zero coordinates are ignored, because a
                // non-null name selects the search by name.
                if (!name.isEmpty()) {
                    new GeocodeTask(0, 0, name).execute();
                }
            }
        });
        findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPlace();
            }
        });

        // Only cached fixes are read and no location update is requested, so the starting point
        // may be stale or absent.
        Location location = getLastKnownLocation();
        if (location != null) {
            new GeocodeTask(location.getLatitude(), location.getLongitude(), null).execute();
        } else {
            addressView.setText("Current location is not available. Search for a place.");
        }
    }

    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers; the first one holding a cached fix
            // is used.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission, the exception is only logged and the screen falls back
            // to asking for a search.
            e.printStackTrace();
        }
        return null;
    }

    private void returnPlace() {
        if (place == null) {
            Toast.makeText(this, "Please pick a place!", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject placeData = new JSONObject();
        try {
            // Fields the geocoder lacks come back null, and JSONObject.put with a null value
            // removes the key, so those keys are absent from the result.
            placeData.put("address", place.getAddressLine(0));
            placeData.put("knownName", place.getFeatureName());
            placeData.put("city", place.getAdminArea());
            placeData.put("locality", place.getLocality());
            placeData.put("subLocality", place.getSubLocality());
            // Keys are written exactly as spelled here; whatever reads PLACE_DATA must use the
            // same spelling, including "Lattitude".
            placeData.put("Lattitude", place.getLatitude());
            placeData.put("Longitude", place.getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent().putExtra("PLACE_DATA", placeData.toString()));
        finish();
    }

    /**
     * Looks a place up by name when one is given, otherwise by its coordinates.
     */
    private class GeocodeTask extends AsyncTask<Void, Void, Address> {
        private final double latitude;
        private final double longitude;
        private final String name;

        GeocodeTask(double latitude, double longitude, String name) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.name = name;
        }

        @Override
        protected Address doInBackground(Void... voids) {
            // Geocoder lookups block, so they run here in the background. An IOException ends in a
            // null result.
            Geocoder geocoder = new Geocoder(V2MapsActivity.this, Locale.getDefault());
            try {
                // Both modes ask for at most one match, so only the first hit is ever used.
                List<Address> addresses = name == null
                        ? geocoder.getFromLocation(latitude, longitude, 1)
                        : geocoder.getFromLocationName(name, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses.get(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            // A null result leaves the previous place and address text unchanged.
            if (address == null) {
                Toast.makeText(V2MapsActivity.this, "No place found!", Toast.LENGTH_SHORT).show();
                return;
            }
            place = address;
            addressView.setText(address.getAddressLine(0));
        }
    }
}
