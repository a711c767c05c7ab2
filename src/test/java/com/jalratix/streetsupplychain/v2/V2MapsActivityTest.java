/*
 * Tests picking a store's location on the map and saving the new store. The geocoder shadow
 * answers only from the two static addresses. The add-address screen starts the map picker for a
 * result. The picker shows the address found for the last known GPS position, and a name search
 * moves it to the other address. Confirming returns that address to the form, which fills street
 * and area from it and posts the searched place's coordinates with store/add. The static addresses
 * must be set before either screen is opened.
 */
package com.jalratix.streetsupplychain.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalratix.streetsupplychain.AppTestSupport;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.core.Manager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric's own ShadowGeocoder keeps its answers per Geocoder instance (the picker makes its
 * own) and leaves getFromLocationName(String, int) to a location service that never answers, so
 * this Geocoder answers from two known places.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = V2MapsActivityTest.KnownPlacesGeocoder.class)
public class V2MapsActivityTest extends AppTestSupport {

    /**
     * These are static because Robolectric creates the shadow itself, so the test can only reach
     * it through class fields.
     */
    static Address here, found;

    @Implements(Geocoder.class)
    public static class KnownPlacesGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Latitude is matched exactly, so only the GPS position set to 29.3375 resolves, to
            // here.
            return latitude == here.getLatitude() ? List.of(here) : Collections.emptyList();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Only the exact feature name finds an address; any other search text gets an empty
            // list.
            return name.equals(found.getFeatureName()) ? List.of(found) : Collections.emptyList();
        }
    }

    private static Address address(String line, String featureName, String subLocality, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setFeatureName(featureName);
        address.setAdminArea("Hawalli Governorate");
        address.setSubLocality(subLocality);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    @Test
    public void pickedPlaceFillsTheNewStoreAndItsCoordinatesAreSaved() throws Exception {
        logIn("55501234", "3");
        // Every picker on the form is filled from this labels JSON. The loop below picks the first
        // entry of each, and Hawally's value 2 is what gets posted as LocationID.
        Manager.getInstance().getSession().setLabelsMasterData("{\"StoreTypeList\":[{\"label\":\"Grocery\",\"value\":1}],"
                + "\"StoreStatusList\":[{\"label\":\"Active\",\"value\":1}],"
                + "\"AreaList\":[{\"label\":\"Salmiya\",\"value\":1},{\"label\":\"Hawally\",\"value\":2}],"
                + "\"StoreCatList\":[{\"label\":\"Category A\",\"value\":1}]}");
        here = address("Al Noor Tower, Salem Al Mubarak St", "Al Noor Tower", "Salmiya", 29.3375, 48.0758);
        found = address("Hawally Complex, Beirut St", "Hawally Complex", "Hawally", 29.3328, 48.0287);
        // With the permission granted and the last known position set to here's coordinates, the
        // picker starts at here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(29.3375);
        location.setLongitude(48.0758);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        V2AddAddressActivity add = open(V2AddAddressActivity.class, intent(V2AddAddressActivity.class));
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        // The form asks for the picker's result with request code 1233, and the same intent is
        // used to hand the result back.
        assertEquals(1233, request.requestCode);
        V2MapsActivity maps = open(V2MapsActivity.class, request.intent);
        TextView shown = maps.findViewById(R.id.address_tv);
        await(() -> shown.getText().toString().equals("Al Noor Tower, Salem Al Mubarak St"));

        ((EditText) maps.findViewById(R.id.search_etv)).setText("Hawally Complex");
        click(maps, R.id.search_tv);
        await(() -> shown.getText().toString().equals("Hawally Complex, Beirut St"));
        click(maps, R.id.confirm_tv);
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());

        shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(maps).getResultIntent());
        // The street is expected to be the address line's text after its comma, and the area to be
        // the sub-locality.
        assertEquals("Beirut St", ((EditText) add.findViewById(R.id.street_etv)).getText().toString());
        assertEquals("Hawally", ((TextView) add.findViewById(R.id.area_name_tv)).getText().toString());

        ((EditText) add.findViewById(R.id.store_name_etv)).setText("Beirut Corner");
        ((EditText) add.findViewById(R.id.store_number_etv)).setText("22334455");
        ((EditText) add.findViewById(R.id.block_etv)).setText("2");
        // Each of these fields opens an AlertDialog, and clicking item 0 chooses its first entry.
        for (int field : new int[] {R.id.store_cat_tv, R.id.store_type_tv, R.id.store_status_tv}) {
            click(add, field);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        }
        click(add, R.id.save_address_tv);
        await(() -> server.lastRequest("store/add") != null);
        JSONObject posted = server.lastRequest("store/add");
        // The posted coordinates are the searched place's, not the GPS position's.
        assertEquals(29.3328, posted.getDouble("Lattitude"), 1e-9);
        assertEquals(48.0287, posted.getDouble("Longitude"), 1e-9);
        assertEquals(2, posted.getInt("LocationID"));
        assertEquals("Beirut St", posted.getString("Street"));
    }
}
