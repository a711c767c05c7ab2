/*
 * Covers three location helpers. GeocodeParser flattens a geocode reply into one map holding lat,
 * lng, city and country. AreaLookup matches comma-separated address parts against area names held
 * in the session's location cache, and the custom autocomplete field fills itself from a picked
 * suggestion. The AreaLookup test depends on cache data written into the shared Manager session
 * first.
 */
package com.jalratix.streetsupplychain.location;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.CompletionInfo;
import android.widget.ArrayAdapter;

import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.utils.view.CustomAutoCompleteTextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Wraps the given address components in a reply with fixed coordinates and asserts that the
     * parser returns exactly one place.
     */
    private static HashMap<String, String> parse(String components) throws Exception {
        JSONObject result = new JSONObject("{\"result\":{\"geometry\":{\"location\":{\"lat\":29.3375,\"lng\":48.0758}},"
                + "\"address_components\":" + components + "}}");
        List<HashMap<String, String>> list = new GeocodeParser().parseGeocodeResult(result);
        assertEquals(1, list.size());
        return list.get(0);
    }

    @Test
    public void geocodeResultGivesCoordinatesCityAndCountry() throws Exception {
        HashMap<String, String> place = parse("[{\"long_name\":\"Kuwait City\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"Salmiya\",\"types\":[\"sublocality\",\"sublocality_level_1\"]},"
                + "{\"long_name\":\"Kuwait\",\"types\":[\"country\",\"political\"]},"
                + "{\"long_name\":\"Block 4\",\"types\":[\"route\"]}]");
        assertEquals("29.3375", place.get("lat"));
        assertEquals("48.0758", place.get("lng"));
        // The sublocality Salmiya becomes the city, not the locality Kuwait City.
        assertEquals("Salmiya", place.get("city"));
        assertEquals("Kuwait", place.get("country"));

        GeocodeParser parser = new GeocodeParser();
        JSONObject whole = new JSONObject("{\"result\":{\"geometry\":{\"location\":{\"lat\":29,\"lng\":48}},\"address_components\":[]}}");
        // An integer coordinate comes back as "29.0", so coordinates pass through a double before
        // they become text.
        assertEquals("29.0", parser.parseGeocodeResult(whole).get(0).get("lat"));
        // A result without geometry gives an empty list rather than an exception.
        assertEquals(0, parser.parseGeocodeResult(new JSONObject("{\"result\":{}}")).size());
    }

    @Test
    public void addressPartNamingAKnownAreaIsFound() {
        Manager.getInstance().getSession().setLocationMasterCacheData("{\"Governorates\":["
                + "{\"Areas\":[{\"AreaName\":\"Salmiya\",\"PlaceID\":\"P1\"},{\"AreaName\":\"Hawally\",\"PlaceID\":\"P2\"}]},"
                + "{\"Areas\":[{\"AreaName\":\"Jahra\",\"PlaceID\":\"P3\"}]}]}");
        // The first address part that names a known area wins. Jahra comes before Hawally in the
        // input, though Hawally comes first in the cache.
        assertEquals("Jahra", AreaLookup.findArea("Block 2,Jahra,Hawally"));
        // Spaces after the commas do not stop the match.
        assertEquals("Jahra", AreaLookup.findArea("Block 2, Jahra, Hawally"));
        // When no part names a known area, the result is an empty string, not null.
        assertEquals("", AreaLookup.findArea("Mangaf,Fahaheel"));
    }

    @Test
    public void pickedSuggestionFillsItsDescription() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CustomAutoCompleteTextView input = new CustomAutoCompleteTextView(activity, null);
        activity.setContentView(input);
        ArrayAdapter<HashMap<String, String>> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        for (String description : new String[] {"Salmiya, Kuwait", "Hawally, Kuwait"}) {
            HashMap<String, String> place = new HashMap<>();
            place.put("description", description);
            place.put("place_id", "P-" + description);
            adapter.add(place);
        }
        input.setAdapter(adapter);
        input.showDropDown();
        // Completion position 1 selects the second adapter entry, and the field shows that map's
        // description text, "Hawally, Kuwait".
        input.onCommitCompletion(new CompletionInfo(0, 1, null));
        assertEquals("Hawally, Kuwait", input.getText().toString());
    }
}
