/*
 * Drives printing from order details into ChooseFormatScreen against the StandInPrinter that
 * StandInPrinterRule starts. The first test sets the session role, opens an order, taps print and
 * follows the started intent into the format screen. It picks the first printer and the first
 * format, then waits until the printer holds a job with four data lines built from the order. The
 * second test points discovery at a bound but silent UDP socket and expects the "No printer
 * found!" status. The helpers read the status view and the choice list, using await because the
 * screen updates them after the calls return.
 */
package com.jalratix.streetsupplychain.zebra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalratix.streetsupplychain.AppTestSupport;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.v2.V2OrdersDetailsActivity;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printer.discovery.StandInPrinterRule;

@RunWith(RobolectricTestRunner.class)
public class ChooseFormatScreenTest extends AppTestSupport {

    /**
     * The order JSON passed as the "data" extra. The store name, the date and each item's
     * PackageName with its TotalSold become the printed lines, for example "Water 1.5L x 3".
     */
    private static final String ORDER = "{\"StoreName\":\"Corner Shop\",\"OrderDate\":\"2024-05-01\",\"TotalSold\":8,"
            + "\"TotalOrderedItems\":2,\"TotalAmount\":4.5,\"TotalNetAmount\":4.25,\"IsDelivered\":false,\"IsCollected\":false,"
            + "\"OrderItems\":[{\"PackageName\":\"Water 1.5L\",\"TotalSold\":3,\"ReturnedQuantity\":0},"
            + "{\"PackageName\":\"Juice\",\"TotalSold\":5,\"ReturnedQuantity\":0}]}";

    @Rule
    public final StandInPrinterRule standIn = new StandInPrinterRule("00A0B1C2D3E4");

    @Test
    public void deliveryUserPrintsTheOrderOnTheFoundPrinter() {
        // Each field marker in the stored format is a double backslash, and there are four of
        // them, one per expected data line. The logo.grf file must not reach the format list,
        // because only E:ORDER.ZPL is expected there.
        standIn.printer.store("order.zpl", "^XA^FD\\\\^FS^FD\\\\^FS^FD\\\\^FS^FD\\\\^FS^XZ");
        standIn.printer.store("logo.grf", "GRAPHIC");
        Manager.getInstance().getSession().setRoleId("7");
        V2OrdersDetailsActivity details = open(V2OrdersDetailsActivity.class, intent(V2OrdersDetailsActivity.class).putExtra("data", ORDER));
        click(details, R.id.print_tv);
        ChooseFormatScreen screen = open(ChooseFormatScreen.class, shadowOf(details).getNextStartedActivity());

        assertEquals(Arrays.asList("127.0.0.1"), pickFirst(screen, "Choose a printer"));
        assertEquals(Arrays.asList("E:ORDER.ZPL"), pickFirst(screen, "Choose a format"));
        // Picking a format starts printing in the background; the outcome is read only after the
        // status has moved off the format prompt.
        await(() -> !status(screen).equals("Choose a format"));
        assertEquals("Printed E:ORDER.ZPL", status(screen));
        // Data lines reach the printer over TCP after the job header, so a job can exist with
        // fewer lines; waiting for four avoids checking a partial job.
        await(() -> !standIn.printer.jobs().isEmpty() && standIn.printer.jobs().get(0).getData().size() == 4);
        assertEquals("E:ORDER.ZPL", standIn.printer.jobs().get(0).getFormat());
        assertEquals(Arrays.asList("Corner Shop", "2024-05-01", "Water 1.5L x 3", "Juice x 5"), standIn.printer.jobs().get(0).getData());
    }

    @Test
    public void saysSoWhenNoPrinterAnswers() throws Exception {
        // The socket holds a free loopback port but never answers, so discovery sent there times
        // out; try-with-resources closes it afterwards.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // This overrides the port the rule set in before(), and the rule's after() clears the
            // property again.
            System.setProperty("printer.discovery.port", String.valueOf(silent.getLocalPort()));
            ChooseFormatScreen screen = open(ChooseFormatScreen.class, intent(ChooseFormatScreen.class).putExtra("DATA", ORDER));
            await(() -> !status(screen).startsWith("Looking"));
            assertEquals("No printer found!", status(screen));
        }
    }

    private static String status(ChooseFormatScreen screen) {
        return ((TextView) screen.findViewById(R.id.status_tv)).getText().toString();
    }

    /** Waits for the list with that status, then picks its first entry; returns what it listed. */
    private static List<String> pickFirst(ChooseFormatScreen screen, String expectedStatus) {
        // A status ending in "…" marks work still running, so the list is read only once the
        // status no longer ends that way.
        await(() -> !status(screen).endsWith("…"));
        assertEquals(expectedStatus, status(screen));
        ListView list = screen.findViewById(R.id.choice_lv);
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(String.valueOf(adapter.getItem(i)));
        }
        // performItemClick with a view built for position 0 runs the list's item click listener as
        // a tap would.
        list.performItemClick(adapter.getView(0, null, list), 0, adapter.getItemId(0));
        return shown;
    }
}
