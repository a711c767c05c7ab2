/*
 * Drives the store screen reached from role 3's dashboard. The cases are adding a store at a
 * picked map place with picked list values, editing a store whose address fields are locked, and
 * moving an edited store to a new place. A last case checks the order in which missing or wrong
 * fields are refused. A successful save finishes the screen, which the tests await, and the saved
 * store is then found in the server's store list by its ID.
 */
package com.jalratix.streetsupplychain.v2;

import static com.jalratix.streetsupplychain.v2.Steps.pick;
import static com.jalratix.streetsupplychain.v2.Steps.text;
import static com.jalratix.streetsupplychain.v2.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.AppTestSupport;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.core.Manager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class V2AddAddressActivityTest extends AppTestSupport {

    /** A sales user's dashboard once its store list and the store config have come. */
    private LandingDashboardActivity openDashboard() {
        logIn("55501234", "3");
        // Fine location is granted on the application before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LandingDashboardActivity dashboard = open(LandingDashboardActivity.class, intent(LandingDashboardActivity.class));
        RecyclerView stores = dashboard.findViewById(R.id.store_rcv);
        // Waits for the three store rows and the labels data before any store screen is opened.
        await(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 3
                && !Manager.getInstance().getSession().getLabelsMasterData().isEmpty());
        return dashboard;
    }

    /** The add screen as the dashboard's "Add New Store" opens it. */
    private V2AddAddressActivity openAddStore() {
        LandingDashboardActivity dashboard = openDashboard();
        click(dashboard, R.id.add_new_store_tv);
        // The add screen is built from the intent the dashboard started, so it gets that intent's
        // extras.
        return open(V2AddAddressActivity.class, shadowOf(dashboard).getNextStartedActivity());
    }

    /** The edit screen as the first store row's edit icon opens it. */
    private V2AddAddressActivity openEditFirstStore() {
        LandingDashboardActivity dashboard = openDashboard();
        // Steps.row scrolls the first row into view so that its edit icon exists to click.
        Steps.row(dashboard.findViewById(R.id.store_rcv), 0).findViewById(R.id.edit_address_img).performClick();
        return open(V2AddAddressActivity.class, shadowOf(dashboard).getNextStartedActivity());
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void addsAStoreAtThePickedPlaceWithThePickedValues() throws Exception {
        V2AddAddressActivity add = openAddStore();
        // Opening the add screen at once starts V2MapsActivity for result with request code 1233.
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(V2MapsActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1233, picker.requestCode);
        JSONObject place = new JSONObject().put("address", "Tower A, Salem Al Mubarak St, Salmiya")
                .put("knownName", "Tower A").put("city", "Hawalli").put("locality", "Salmiya")
                .put("subLocality", "Block 10").put("Lattitude", 29.3401).put("Longitude", 48.0912);
        // The place arrives as JSON text under PLACE_DATA. The street is the address without its
        // leading known name, "Tower A", and the area shows the locality.
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("PLACE_DATA", place.toString()));
        assertEquals("Salem Al Mubarak St, Salmiya", text(add, R.id.street_etv));
        assertEquals("Salmiya", text(add, R.id.area_name_tv));

        type(add, R.id.store_name_etv, "Corner Kiosk");
        type(add, R.id.store_number_etv, "25551111");
        type(add, R.id.block_etv, "10");
        click(add, R.id.store_cat_tv);
        pick(1); // Category B
        click(add, R.id.store_type_tv);
        pick(2); // Kiosk
        click(add, R.id.store_status_tv);
        pick(2); // Pending
        // The area is picked again after the map set it, and the pick decides the saved
        // LocationID.
        click(add, R.id.area_name_tv);
        pick(1); // Hawally
        assertEquals("Category B", text(add, R.id.store_cat_tv));
        click(add, R.id.save_address_tv);
        await(add::isFinishing);

        // Each pick at index n is saved as ID n + 1: category 1 gives 2, type 2 gives 3, status 2
        // gives 3, and area 1 gives LocationID 2. The new store follows the three existing ones as
        // ID 4.
        JSONObject store = Steps.find(server.stores(), "ID", 4);
        assertEquals("Corner Kiosk", store.getString("StoreName"));
        assertEquals("25551111", store.getString("StoreNumber"));
        assertEquals(2, store.getInt("StoreCategoryID"));
        assertEquals(3, store.getInt("StoreTypeID"));
        assertEquals(3, store.getInt("StoreStatusID"));
        assertEquals(2, store.getInt("LocationID"));
        assertEquals("10", store.getString("Block"));
        assertEquals("Salem Al Mubarak St, Salmiya", store.getString("Street"));
        // The coordinates are stored under Lattitude and Longitude, spelled as in the place JSON.
        assertEquals(29.3401, store.getDouble("Lattitude"), 1e-9);
        assertEquals(48.0912, store.getDouble("Longitude"), 1e-9);
    }

    @Test
    public void editsAStoreFromItsRowKeepingTheAddress() throws Exception {
        V2AddAddressActivity edit = openEditFirstStore();
        // Unlike the add screen, the edit screen starts no map picker when it opens.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals("Edit Store Info", text(edit, R.id.title_tv));
        assertEquals("Al Noor Grocery", text(edit, R.id.store_name_etv));
        assertEquals("22223333", text(edit, R.id.store_number_etv));
        assertEquals("Category A", text(edit, R.id.store_cat_tv));
        assertEquals("Salmiya", text(edit, R.id.area_name_tv));
        assertEquals("Salem Al Mubarak St", text(edit, R.id.street_etv));
        assertEquals("Near the co-op", text(edit, R.id.address_name_etv));
        // While editing, the address fields are disabled, so they keep their stored values.
        for (int id : new int[] {R.id.address_name_etv, R.id.block_etv, R.id.street_etv, R.id.area_name_tv}) {
            assertFalse(edit.findViewById(id).isEnabled());
        }

        type(edit, R.id.store_name_etv, "Al Noor Supermarket");
        click(edit, R.id.save_address_tv);
        await(edit::isFinishing);
        // Still three stores: the edit updates ID 1 in place instead of adding one.
        assertEquals(3, server.stores().length());
        JSONObject store = Steps.find(server.stores(), "ID", 1);
        assertEquals("Al Noor Supermarket", store.getString("StoreName"));
        assertEquals("22223333", store.getString("StoreNumber"));
        // Fields the screen never shows, such as LastName, survive the update unchanged.
        assertEquals("Khalid", store.getString("LastName"));
        assertEquals(1, store.getInt("StoreCategoryID"));
        assertEquals(1, store.getInt("LocationID"));
        assertEquals("Near the co-op", store.getString("AddressName"));
        assertEquals("4", store.getString("Block"));
        assertEquals(29.3375, store.getDouble("Lattitude"), 1e-9);
    }

    @Test
    public void editedStoreMovedToAPickedPlaceTakesItsNewBlock() throws Exception {
        V2AddAddressActivity edit = openEditFirstStore();
        click(edit, R.id.map_icon_img);
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        JSONObject place = new JSONObject().put("address", "Gulf Road, Salmiya").put("Lattitude", 29.3501).put("Longitude", 48.1012);
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("PLACE_DATA", place.toString()));
        // With no knownName, the whole address becomes the street. Picking a place clears the
        // block and enables its field, so the newly typed block 12 is saved.
        assertEquals("", text(edit, R.id.block_etv));
        assertTrue(edit.findViewById(R.id.block_etv).isEnabled());
        type(edit, R.id.block_etv, "12");
        click(edit, R.id.save_address_tv);
        await(edit::isFinishing);
        JSONObject store = Steps.find(server.stores(), "ID", 1);
        assertEquals("12", store.getString("Block"));
        assertEquals("Gulf Road, Salmiya", store.getString("Street"));
        assertEquals(29.3501, store.getDouble("Lattitude"), 1e-9);
    }

    @Test
    public void eachMissingOrWrongFieldIsRefusedInTurnWithoutARequest() {
        V2AddAddressActivity add = openAddStore();
        // These are the messages in the order the screen checks the fields; each save click shows
        // the next one once the previous fix has run.
        String[] expected = {"Please enter store name!", "Please enter Store number!", "Store number should be 8 digits!",
                "Partner number should be 8 digits!", "Please select store category!", "Please select store type!",
                "Please select store status!", "Please enter block!", "Please enter street!"};
        // Each fix clears the fault behind its message, though some set up the next one. A
        // seven-digit store number triggers the length check, and a four-digit partner number is
        // then emptied, which shows that an empty partner number passes.
        Runnable[] fixes = {
            () -> type(add, R.id.store_name_etv, "Corner Kiosk"),
            () -> type(add, R.id.store_number_etv, "2555111"),
            () -> {
                type(add, R.id.store_number_etv, "25551111");
                type(add, R.id.partner_number_etv, "9988");
            },
            () -> type(add, R.id.partner_number_etv, ""),
            () -> {
                click(add, R.id.store_cat_tv);
                pick(0);
            },
            () -> {
                click(add, R.id.store_type_tv);
                pick(0);
            },
            () -> {
                click(add, R.id.store_status_tv);
                pick(0);
            },
            () -> type(add, R.id.block_etv, "10"),
        };
        // There are nine messages but eight fixes, so the last click ends on the street message,
        // since no place is ever picked here.
        for (int i = 0; i < expected.length; i++) {
            click(add, R.id.save_address_tv);
            assertEquals(expected[i], toast());
            if (i < fixes.length) {
                fixes[i].run();
            }
        }
        // No store/add request reaches the server, so each refused save stops before sending.
        assertNull(server.lastRequest("store/add"));
        assertFalse(add.isFinishing());
    }
}
