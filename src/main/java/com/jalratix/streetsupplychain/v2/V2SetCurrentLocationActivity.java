/*
 * Flattens the cached location master data into one list of area objects for PlaceListAdapter.
 * That data is a set of governorates, each holding areas. Each area gets a temporary selected flag
 * that tells whether its PlaceID matches the saved one. selectPlace strips the flag, stores the
 * area as the user's place info and closes the screen.
 */
package com.jalratix.streetsupplychain.v2;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.preferences.SessionPreferences;
import com.jalratix.streetsupplychain.v2.adapters.PlaceListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the areas of the saved location master data, the saved place marked, and saves the one
 * the user picks.
 */
public class V2SetCurrentLocationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_set_current_location);
        findViewById(R.id.back_icon_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SessionPreferences session = Manager.getInstance().getSession();
        String savedPlaceId = session.getPlaceId();
        List<JSONObject> places = new ArrayList<>();
        try {
            // A JSONException part way through keeps the areas already collected, so the list may
            // be partial or empty.
            JSONArray governorates = new JSONObject(session.getLocationMasterCacheData()).getJSONArray("Governorates");
            for (int i = 0; i < governorates.length(); i++) {
                JSONArray areas = governorates.getJSONObject(i).getJSONArray("Areas");
                for (int j = 0; j < areas.length(); j++) {
                    JSONObject area = areas.getJSONObject(j);
                    // An empty saved id marks nothing, even when an area's PlaceID is also empty,
                    // because optString returns "" for a missing key.
                    area.put("selected", !savedPlaceId.isEmpty() && savedPlaceId.equals(area.optString("PlaceID")));
                    places.add(area);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RecyclerView placeList = findViewById(R.id.place_rcv);
        placeList.setLayoutManager(new LinearLayoutManager(this));
        placeList.setAdapter(new PlaceListAdapter(placeList, this, places));
    }

    public void selectPlace(JSONObject item) {
        // The selected flag exists only for the list display, so it is removed before the area is
        // saved.
        item.remove("selected");
        Manager.getInstance().getSession().setUserPlaceInfoData(item.toString());
        finish();
    }
}
