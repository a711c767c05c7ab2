/*
 * Checks the map line on a store row of the landing dashboard. After logging in and opening the
 * dashboard, the test waits for the store list to fill and checks the first row's name and its
 * "View on map" text. It then clicks that text and expects an ACTION_VIEW intent carrying a geo
 * URI.
 */
package com.jalratix.streetsupplychain.v2.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.AppTestSupport;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.v2.LandingDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressListAdapterTest extends AppTestSupport {

    @Test
    public void mapLineOfAStoreRowOpensItsCoordinates() {
        logIn("55501234", "3");
        LandingDashboardActivity dashboard = open(LandingDashboardActivity.class, intent(LandingDashboardActivity.class));
        RecyclerView stores = dashboard.findViewById(R.id.store_rcv);
        // The store list is filled after the activity opens, so rows are read only once await sees
        // at least one child.
        await(() -> stores.getChildCount() > 0);
        View row = stores.getChildAt(0);
        assertEquals("Al Noor Grocery", ((TextView) row.findViewById(R.id.address_line_2_tv)).getText().toString());
        TextView mapLine = row.findViewById(R.id.address_line_4_tv);
        assertEquals("View on map", mapLine.getText().toString());

        mapLine.performClick();
        // The click starts an activity rather than changing the view, so the intent is taken from
        // the dashboard's shadow.
        Intent map = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The URI holds the coordinates twice: once as the geo point and once as the q query,
        // 29.3375,48.0758 in both places.
        assertEquals("geo:29.3375,48.0758?q=29.3375,48.0758", map.getData().toString());
    }
}
