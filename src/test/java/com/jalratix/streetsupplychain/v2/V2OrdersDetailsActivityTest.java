/*
 * Tests the order details screen as a delivery user sees it, opened with the fake server's current
 * JSON for an order and a flag saying whether it comes from today's list. The delivery dialog
 * marks today's order delivered and stores a trimmed note. Reopening the order from fresh server
 * data then allows cash collection. The other tests cover returned quantities shown on rows, and
 * the refusals for an order from another day, which send no request and leave the screen open.
 */
package com.jalratix.streetsupplychain.v2;

import static com.jalratix.streetsupplychain.v2.Steps.order;
import static com.jalratix.streetsupplychain.v2.Steps.text;
import static com.jalratix.streetsupplychain.v2.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.AppTestSupport;
import com.jalratix.streetsupplychain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class V2OrdersDetailsActivityTest extends AppTestSupport {

    /** The details screen as the delivery list's row opens it for a delivery user. */
    private V2OrdersDetailsActivity openDetails(int orderId, boolean today) {
        // Every test here runs as the delivery user with role 7.
        logIn("66604321", "7");
        return open(V2OrdersDetailsActivity.class, intent(V2OrdersDetailsActivity.class)
                .putExtra("mIsTodayData", today).putExtra("data", order(server, orderId).toString()));
    }

    @Test
    public void deliveryThenCashCollectionOfTodaysOrder() throws Exception {
        V2OrdersDetailsActivity details = openDetails(1, true);
        assertEquals("Delivery\nPending!", text(details, R.id.delivery_status_tv));
        click(details, R.id.delivery_status_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_etv)).setText("  left at the counter ");
        dialog.findViewById(R.id.save_tv).performClick();
        // Saving the dialog finishes the screen once the update is sent; delivering does not mark
        // the order collected.
        await(details::isFinishing);
        assertTrue(order(server, 1).getBoolean("IsDelivered"));
        assertEquals("left at the counter", order(server, 1).getString("DeliveryNotes"));
        assertFalse(order(server, 1).getBoolean("IsCollected"));

        // The screen is opened again from the server's updated JSON, so its status now reads
        // delivered and the cash button works.
        V2OrdersDetailsActivity again = openDetails(1, true);
        assertEquals("Order\nDelivered!", text(again, R.id.delivery_status_tv));
        click(again, R.id.cash_collect_tv);
        Dialog cash = ShadowDialog.getLatestDialog();
        assertEquals("Cash Collection", ((TextView) cash.findViewById(R.id.title_tv)).getText().toString());
        cash.findViewById(R.id.save_tv).performClick();
        await(again::isFinishing);
        assertTrue(order(server, 1).getBoolean("IsCollected"));
    }

    @Test
    public void returnedPackageShowsItsReturnedAndSoldLines() {
        // In order 3, from another day, the first row shows a returned quantity of 2 and its sold
        // line, while the second row has no sold line.
        RecyclerView items = openDetails(3, false).findViewById(R.id.order_rcv);
        View returned = Steps.row(items, 0);
        assertEquals("Returned Quantity : 2", text(returned, R.id.address_line_4_tv));
        assertEquals(View.VISIBLE, returned.findViewById(R.id.address_line_4_tv).getVisibility());
        assertEquals(View.VISIBLE, returned.findViewById(R.id.sold_tv).getVisibility());
        assertEquals(View.GONE, Steps.row(items, 1).findViewById(R.id.sold_tv).getVisibility());
    }

    @Test
    public void cashWaitsForDeliveryAndDeliveryIsOnlyForTodaysList() {
        V2OrdersDetailsActivity details = openDetails(1, false);
        // Order 1 comes from another day's list and has not been delivered, so both buttons answer
        // with a toast, neither update request is sent and the screen stays open.
        click(details, R.id.cash_collect_tv);
        assertEquals("Item not delivered! So you can't collect cash!", toast());
        click(details, R.id.delivery_status_tv);
        assertEquals("Delivery not available!", toast());
        assertNull(server.lastRequest("delivery/updatecollection"));
        assertNull(server.lastRequest("delivery/updatedelivery"));
        assertFalse(details.isFinishing());
    }
}
