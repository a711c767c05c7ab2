/*
 * Checks the orders list for role 3. It covers the totals for today and for a picked day, and
 * FromDate values in Latin digits under an Arabic locale. It also covers deleting an order through
 * its row's confirm dialog, and the transfer orders screen opened from this list. The totals are
 * read from qty_tv, whose lines read "N (Orders) / M (Items)" and then the amount in KD with three
 * decimals.
 */
package com.jalratix.streetsupplychain.v2;

import static com.jalratix.streetsupplychain.v2.Steps.row;
import static com.jalratix.streetsupplychain.v2.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.AppTestSupport;
import com.jalratix.streetsupplychain.R;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersListingActivityTest extends AppTestSupport {

    private OrdersListingActivity openList() {
        logIn("55501234", "3");
        return loaded(open(OrdersListingActivity.class, intent(OrdersListingActivity.class)));
    }

    /**
     * Waits until qty_tv holds any text, which marks that the list reply has been shown; both
     * listing screens use this view id.
     */
    private static <T extends android.app.Activity> T loaded(T screen) {
        await(() -> text(screen, R.id.qty_tv).length() > 0);
        return screen;
    }

    @Test
    public void showsTodaysTotalsThenAnotherDayPicked() {
        // Items count order lines, 3 + 2 = 5, not units. The amount is 12 + 13.5 + 16 + 6 + 9 =
        // 56.500.
        OrdersListingActivity list = openList();
        // Today: order 1 (8 x 1.500 + 5 x 2.700 + 8 x 2.000) and order 2 (6 x 1.000 + 4 x 2.250).
        assertEquals("2 (Orders) / 5 (Items)\nTotal Amount : 56.500 KD", text(list, R.id.qty_tv));

        click(list, R.id.date_tv);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, hence the minus one.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the totals to leave today's values, because qty_tv already holds text from the
        // first load.
        await(() -> !text(list, R.id.qty_tv).startsWith("2 (Orders) / 5"));
        assertEquals(yesterday.toString(), text(list, R.id.date_tv));
        assertEquals("2 (Orders) / 4 (Items)\nTotal Amount : 42.300 KD", text(list, R.id.qty_tv));
        View first = row(list.findViewById(R.id.order_rcv), 0);
        assertEquals("Al Noor Grocery", text(first, R.id.address_line_2_tv));
        // A row's address_line_4_tv shows that order's own total.
        assertEquals("19.500 KD", text(first, R.id.address_line_4_tv));
    }

    @Test
    @Config(qualifiers = "ar")
    public void todaysOrdersAndTransfersAreAskedForInLatinDigitsUnderAnArabicLocale() {
        OrdersListingActivity list = openList();
        String today = LocalDate.now().toString();
        assertEquals(today, server.lastRequest("order/getall").optString("FromDate"));
        click(list, R.id.transfer_orders_tv);
        loaded(open(TransferOrdersListingActivity.class, shadowOf(list).getNextStartedActivity()));
        assertEquals(today, server.lastRequest("transferorder/getall").optString("FromDate"));
    }

    @Test
    public void deletingARowRemovesTheOrderAndReloads() {
        logIn("55501234", "3");
        // The controller is kept because the wait below needs controller.get() to return an
        // instance other than list once the delete has reloaded.
        ActivityController<OrdersListingActivity> controller =
                Robolectric.buildActivity(OrdersListingActivity.class, intent(OrdersListingActivity.class)).setup();
        OrdersListingActivity list = loaded(controller.get());
        View first = row(list.findViewById(R.id.order_rcv), 0);
        assertEquals("Al Noor Grocery", text(first, R.id.address_line_2_tv));

        first.findViewById(R.id.delete_address_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> controller.get() != list && text(controller.get(), R.id.qty_tv).length() > 0);
        // Order 1 is gone from the server and order 2 remains, so the totals drop to order 2
        // alone: 2 items, 6 + 9 = 15.000 KD.
        assertNull(Steps.order(server, 1));
        assertNotNull(Steps.order(server, 2));
        assertEquals("1 (Orders) / 2 (Items)\nTotal Amount : 15.000 KD", text(controller.get(), R.id.qty_tv));
    }

    @Test
    public void transferOrdersViewListsTodaysTransfersWithMargin() {
        OrdersListingActivity list = openList();
        click(list, R.id.transfer_orders_tv);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TransferOrdersListingActivity.class.getName(), next.getComponent().getClassName());

        // The margin line comes out as 3.000 × 0.08 = 0.240 KD.
        TransferOrdersListingActivity transfers = loaded(open(TransferOrdersListingActivity.class, next));
        // Today's one transfer: 2 x 1.500 from order 1 to store 2, whose category earns 8 % on beverages.
        assertEquals("1 (Orders) / 1 (Items)\nTotal Amount : 3.000 KD\nTotal Margin Amount : 0.240 KD",
                text(transfers, R.id.qty_tv));
        View row = row(transfers.findViewById(R.id.order_rcv), 0);
        assertEquals("Hawally Mini Market", text(row, R.id.address_line_2_tv));
        assertEquals("1 (Orders) / 1 (Items)", text(row, R.id.address_line_1_tv));
        assertEquals("3.000 KD", text(row, R.id.address_line_4_tv));
        // Exactly one transfer row is listed.
        assertEquals(1, ((RecyclerView) transfers.findViewById(R.id.order_rcv)).getAdapter().getItemCount());
    }
}
