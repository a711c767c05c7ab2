/*
 * Checks the location picker screen. It seeds the session with a cached location master of two
 * governorates holding three areas, and with a saved place, then starts the activity and reads the
 * rendered RecyclerView rows. Areas should appear flattened across governorates in their JSON
 * order. The selection icon should show only on the row whose area is the saved place. Clicking a
 * row should store that row's PlaceID and finish the screen.
 */
package com.jalratix.streetsupplychain.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.preferences.SessionPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class V2SetCurrentLocationActivityTest {

    @Test
    public void listsEveryAreaMarksTheSavedOneAndSavesThePick() {
        SessionPreferences session = Manager.getInstance().getSession();
        // Both session values are written before setupActivity, so the rows checked right after
        // creation already reflect them.
        session.setLocationMasterCacheData("{\"Governorates\":["
                + "{\"Areas\":[{\"AreaName\":\"Salmiya\",\"PlaceID\":\"P1\"},{\"AreaName\":\"Hawally\",\"PlaceID\":\"P2\"}]},"
                + "{\"Areas\":[{\"AreaName\":\"Jahra\",\"PlaceID\":\"P3\"}]}]}");
        session.setUserPlaceInfoData("{\"AreaName\":\"Hawally\",\"PlaceID\":\"P2\"}");

        V2SetCurrentLocationActivity screen = Robolectric.setupActivity(V2SetCurrentLocationActivity.class);
        RecyclerView list = screen.findViewById(R.id.place_rcv);
        assertEquals(3, list.getChildCount());
        String[] names = {"Salmiya", "Hawally", "Jahra"};
        // Hawally, P2, is the saved place, so only index 1 expects the visible mark.
        int[] marks = {View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
            assertEquals(marks[i], row.findViewById(R.id.select_address_img).getVisibility());
        }

        // The third row is Jahra, whose PlaceID is P3, so the click must leave P3 in the session.
        list.getChildAt(2).performClick();
        assertEquals("P3", session.getPlaceId());
        assertTrue(screen.isFinishing());
    }
}
