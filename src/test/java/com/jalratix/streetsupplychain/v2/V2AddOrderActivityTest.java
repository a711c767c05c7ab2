/*
 * Tests the order form in its four modes: a new order from the orders list's create button, and
 * edit, transfer and return or cancel from buttons on an order's details screen. Each test logs
 * in, opens the screen and waits in loaded until the package list has an adapter, then picks from
 * pickers, types quantities and saves. It then checks what the fake server received and the order
 * it now holds. Quantities are typed through the type helper, which reads the row by its shown
 * name and waits for the adapter's JSON item to agree with the field.
 */
package com.jalratix.streetsupplychain.v2;

import static com.jalratix.streetsupplychain.v2.Steps.item;
import static com.jalratix.streetsupplychain.v2.Steps.pick;
import static com.jalratix.streetsupplychain.v2.Steps.row;
import static com.jalratix.streetsupplychain.v2.Steps.text;
import static com.jalratix.streetsupplychain.v2.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.AppTestSupport;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.v2.adapters.NewOrderAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The form's pickers and totals leave the package list no room on Robolectric's default 470dp-high
// screen; this is an ordinary phone's height.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class V2AddOrderActivityTest extends AppTestSupport {

    /** The new-order screen (TYPE 1) as the orders list's create button opens it. */
    private V2AddOrderActivity openNewOrder() {
        // The session has to exist before the orders list opens, because every screen opened after
        // it runs under this phone number and role.
        logIn("55501234", "3");
        OrdersListingActivity list = open(OrdersListingActivity.class, intent(OrdersListingActivity.class));
        click(list, R.id.create_order_tv);
        // The create button only records an intent on the list's shadow, so the test takes that
        // intent and opens it as the screen.
        return loaded(open(V2AddOrderActivity.class, shadowOf(list).getNextStartedActivity()));
    }

    /** The screen as a button of the order's details screen opens it (TYPE 2, 3 or 4). */
    private V2AddOrderActivity openFromDetails(String phone, String role, int orderId, boolean today, int button) {
        logIn(phone, role);
        // The order is passed as the JSON the fake server holds, so the screen starts from the
        // server's current quantities; the today flag chooses between modes, and the return test
        // shows it giving a RETURN title for false and a CANCEL title for true.
        V2OrdersDetailsActivity details = open(V2OrdersDetailsActivity.class, intent(V2OrdersDetailsActivity.class)
                .putExtra("mIsTodayData", today).putExtra("data", Steps.order(server, orderId).toString()));
        click(details, button);
        return loaded(open(V2AddOrderActivity.class, shadowOf(details).getNextStartedActivity()));
    }

    /**
     * The list is filled asynchronously, and shown and type read the adapter directly, so every
     * test waits here before touching rows.
     */
    private static V2AddOrderActivity loaded(V2AddOrderActivity screen) {
        RecyclerView rows = screen.findViewById(R.id.order_rcv);
        await(() -> rows.getAdapter() != null);
        return screen;
    }

    /** The package names the list shows. */
    private static List<String> shown(V2AddOrderActivity screen) {
        RecyclerView rows = screen.findViewById(R.id.order_rcv);
        List<String> names = new ArrayList<>();
        // Names are collected in adapter order, so an index into this list is also an index into
        // the adapter's getItems().
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(text(row(rows, i), R.id.name_tv));
        }
        return names;
    }

    /** Types a quantity into the package's row and waits until the row shows and holds the expected one. */
    private static void type(V2AddOrderActivity screen, String name, String typed, String expected) {
        RecyclerView rows = screen.findViewById(R.id.order_rcv);
        // The package must be shown, because indexOf gives -1 for a name the current filter hides.
        int position = shown(screen).indexOf(name);
        EditText quantity = row(rows, position).findViewById(R.id.qty_etv);
        assertTrue(quantity.isEnabled());
        quantity.setText(typed);
        // The wait checks both the field and the adapter's item against expected, which can differ
        // from typed when the screen corrects the value: in the edit test a typed 3 settles at 8.
        JSONObject held = ((NewOrderAdapter) rows.getAdapter()).getItems().get(position);
        await(() -> quantity.getText().toString().equals(expected)
                && held.optString("UserEnteredQuantity").equals(expected));
    }

    private static void save(V2AddOrderActivity screen) {
        click(screen, R.id.save_tv);
        // Saving finishes the screen once the request is sent, so waiting for isFinishing makes
        // the server's last request ready to read.
        await(screen::isFinishing);
    }

    /**
     * ActualAmount and DiscountAmount are compared as three-decimal strings, while the price and
     * margin fields are compared as doubles within 1e-9.
     */
    private static void assertPosted(JSONObject item, int packageId, String actual, String discount, double price,
            double margin, double marginAmount) throws Exception {
        assertEquals(packageId, item.getInt("PackageID"));
        assertEquals(actual, item.getString("ActualAmount"));
        assertEquals(discount, item.getString("DiscountAmount"));
        assertEquals(price, item.getDouble("TotalAmount"), 1e-9);
        assertEquals(margin, item.getDouble("Margin"), 1e-9);
        assertEquals(marginAmount, item.getDouble("MarginAmount"), 1e-9);
    }

    @Test
    public void newOrderPostsOfferAndMarginAmountsAndIsHeld() throws Exception {
        V2AddOrderActivity screen = openNewOrder();
        click(screen, R.id.store_name_tv);
        pick(0); // Al Noor Grocery, store category 1
        click(screen, R.id.zone_name_tv);
        pick(1); // Hawally
        type(screen, "Water 330ml x 24", "4", "4"); // no offer
        type(screen, "Water 1.5L x 6", "6", "6"); // OfferWith 1: 1.250 offered at 1.000
        type(screen, "Orange Juice 250ml x 12", "10", "10"); // 10 % off 3.000
        type(screen, "Tea Biscuits x 12", "2", "2"); // OfferWith 1, package category 2
        // The total adds the discounted unit price times the quantity: 4 x 1.5 + 6 x 1.0 + 10 x
        // 2.7 + 2 x 2.25 = 6 + 6 + 27 + 4.5 = 43.5.
        assertEquals("Total amount : 43.500 KD", text(screen, R.id.total_margin_tv));
        save(screen);

        // Five packages are listed but only the four given a quantity are posted. MarginAmount is
        // the margin percent of the undiscounted amount, for example 10 % of 1.25 x 6 = 0.75 and
        // 12 % of 2.5 x 2 = 0.6.
        JSONArray posted = server.lastRequest("order/add").getJSONArray("OrderItems");
        assertEquals(4, posted.length());
        assertPosted(posted.getJSONObject(0), 101, "1.500", "0.000", 1.5, 10, 0.6);
        assertPosted(posted.getJSONObject(1), 102, "1.250", "0.250", 1.0, 10, 0.75);
        assertPosted(posted.getJSONObject(2), 103, "3.000", "0.300", 2.7, 10, 3.0);
        assertPosted(posted.getJSONObject(3), 105, "2.500", "0.250", 2.25, 12, 0.6);

        // The server keeps the new order under id 6, with the picked store and zone stored as
        // StoreID 1 and AreaID 2.
        JSONObject held = Steps.order(server, 6);
        assertEquals(1, held.getInt("StoreID"));
        assertEquals(2, held.getInt("AreaID"));
        assertEquals(4, item(server, 6, 101).getInt("TotalSold"));
        assertEquals(6, item(server, 6, 102).getInt("TotalSold"));
        assertEquals(10, item(server, 6, 103).getInt("TotalSold"));
        assertEquals(2, item(server, 6, 105).getInt("TotalSold"));
        assertEquals(43.5, held.getDouble("TotalAmount"), 1e-9);
    }

    /**
     * Scrolling rows 1 to 4 into view rebinds the first row's view to another package, so this
     * checks that a quantity typed just before is still stored in the adapter's item.
     */
    @Test
    public void quantityTypedJustBeforeItsRowScrollsAwayIsKept() {
        V2AddOrderActivity screen = openNewOrder();
        RecyclerView rows = screen.findViewById(R.id.order_rcv);
        EditText quantity = row(rows, 0).findViewById(R.id.qty_etv);
        quantity.setText("7");
        for (int position = 1; position < 5; position++) {
            row(rows, position);
        }
        assertEquals("", quantity.getText().toString()); // its view now shows another package
        JSONObject first = ((NewOrderAdapter) rows.getAdapter()).getItems().get(0);
        // The wait is needed because the value may reach the item only after the view has been
        // reused.
        await(() -> first.optInt("UserEnteredQuantity") == 7);
    }

    @Test
    public void categoryThenSubCategoryNarrowThePackages() {
        V2AddOrderActivity screen = openNewOrder();
        assertEquals(5, shown(screen).size());
        // The category picker refuses to open until a store is chosen.
        click(screen, R.id.category_tv);
        assertEquals("Please select store", toast());
        click(screen, R.id.store_name_tv);
        pick(1);
        click(screen, R.id.category_tv);
        pick(1); // Snacks
        assertEquals(Arrays.asList("Potato Chips 30g x 20", "Tea Biscuits x 12"), shown(screen));
        click(screen, R.id.sub_category_tv);
        pick(1); // Biscuits
        assertEquals(Arrays.asList("Tea Biscuits x 12"), shown(screen));
        click(screen, R.id.category_tv);
        pick(0); // Beverages, which clears the sub-category
        assertEquals("", text(screen, R.id.sub_category_tv));
        assertEquals(Arrays.asList("Water 330ml x 24", "Water 1.5L x 6", "Orange Juice 250ml x 12"), shown(screen));
    }

    @Test
    public void editRaisesAQuantityBelowSoldAndSavesTheNewOne() throws Exception {
        V2AddOrderActivity screen = openFromDetails("55501234", "3", 1, true, R.id.create_order_tv);
        assertEquals("Edit Order", text(screen, R.id.title_tv));
        // Order 1 already sold 8 of this package, so a typed 3 is put back to 8 and a toast
        // explains why.
        type(screen, "Water 330ml x 24", "3", "8");
        assertEquals("Quantity should not less than  8", toast());
        type(screen, "Water 330ml x 24", "12", "12");
        save(screen);
        JSONArray posted = server.lastRequest("order/add").getJSONArray("OrderItems");
        assertEquals(1.8, Steps.find(posted, "PackageID", 101).getDouble("MarginAmount"), 1e-9); // 10 % of 1.500 x 12

        assertEquals(12, item(server, 1, 101).getInt("TotalSold"));
        // The other items' TotalSold must keep their earlier values, because only package 101 was
        // changed.
        assertEquals(14, item(server, 1, 101).getInt("OrderedQuantity")); // 2 were transferred before
        assertEquals(5, item(server, 1, 103).getInt("TotalSold"));
        assertEquals(8, item(server, 1, 104).getInt("TotalSold"));
    }

    /**
     * Saving is refused until a store is picked and then until some quantity is typed. A typed 20
     * is capped at the 5 sold, and the whole amount moves out of TotalSold into
     * TransferredQuantity.
     */
    @Test
    public void transferCapsAtSoldAndMovesItToThePickedStore() throws Exception {
        V2AddOrderActivity screen = openFromDetails("55501234", "3", 1, true, R.id.transfer_order_tv);
        assertEquals("Transfer Order from Al Noor Grocery", text(screen, R.id.title_tv));
        click(screen, R.id.save_tv);
        assertEquals("Please select store !", toast());
        click(screen, R.id.store_name_tv);
        pick(0); // Hawally Mini Market: the order's own store is not offered
        click(screen, R.id.save_tv);
        assertEquals("Please select package !", toast());
        click(screen, R.id.store_name_tv);
        pick(0); // the list is built again from the order's items
        assertEquals(Arrays.asList("Water 330ml x 24", "Orange Juice 250ml x 12", "Potato Chips 30g x 20"), shown(screen));
        type(screen, "Orange Juice 250ml x 12", "20", "5");
        assertEquals("Transfer quantity should not exceed from 5", toast());
        save(screen);

        JSONArray transfers = server.transfers();
        // The newest transfer is the last entry in the server's list.
        JSONObject transfer = transfers.getJSONObject(transfers.length() - 1);
        assertEquals(1, transfer.getInt("FromOrderID"));
        assertEquals(2, transfer.getInt("ToStoreID"));
        // Only the package given a quantity is sent in the transfer.
        assertEquals(1, transfer.getJSONArray("OrderItems").length());
        assertEquals(5, transfer.getJSONArray("OrderItems").getJSONObject(0).getInt("TransferredQuantity"));
        assertEquals(0, item(server, 1, 103).getInt("TotalSold"));
        assertEquals(5, item(server, 1, 103).getInt("TransferredQuantity"));
    }

    @Test
    public void returnCapsAtSoldOnAnotherDayAndTodayCancels() throws Exception {
        // Order 4 is opened from another day's list, so it is a return: a typed 9 is capped at the
        // 6 sold, and all 6 move from TotalSold into ReturnedQuantity while the other package
        // keeps its 4.
        V2AddOrderActivity screen = openFromDetails("66604321", "7", 4, false, R.id.return_tv);
        assertTrue(text(screen, R.id.title_tv).startsWith("RETURN : JAHRA KIOSK"));
        type(screen, "Potato Chips 30g x 20", "9", "6");
        assertEquals("Return quantity should not exceed from 6", toast());
        save(screen);
        assertEquals(6, item(server, 4, 104).getInt("ReturnedQuantity"));
        assertEquals(0, item(server, 4, 104).getInt("TotalSold"));
        assertEquals(4, item(server, 4, 103).getInt("TotalSold"));

        // Order 1 is opened from today's list, so the same button cancels instead. Of the 8 sold,
        // 2 are cancelled: TotalSold drops to 6, OrderedQuantity drops with it, and nothing is
        // counted as returned.
        screen = openFromDetails("66604321", "7", 1, true, R.id.return_tv);
        assertTrue(text(screen, R.id.title_tv).startsWith("CANCEL : AL NOOR GROCERY"));
        type(screen, "Water 330ml x 24", "2", "2");
        save(screen);
        assertEquals(2, item(server, 1, 101).getInt("CancelledQuantity"));
        assertEquals(6, item(server, 1, 101).getInt("TotalSold"));
        assertEquals(8, item(server, 1, 101).getInt("OrderedQuantity"));
        assertEquals(0, item(server, 1, 101).getInt("ReturnedQuantity"));
    }
}
