package com.jalratix.streetsupplychain.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** What a user does on these screens, and what the stand-in server now holds. */
final class Steps {

    private Steps() {
    }

    /** Clicks the item at that index in the list dialog the screen has just opened. */
    static void pick(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ListView list = ((AlertDialog) dialog).getListView();
        list.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list at that position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The entry of an array whose key holds that id, or null. */
    static JSONObject find(JSONArray array, String key, int id) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optInt(key) == id) {
                return array.optJSONObject(i);
            }
        }
        return null;
    }

    /** The order as the server's list replies give it, or null. */
    static JSONObject order(StandInServer server, int orderId) {
        return find(server.orders(), "OrderID", orderId);
    }

    /** The item for that package in the order the server holds. */
    static JSONObject item(StandInServer server, int orderId, int packageId) {
        return find(order(server, orderId).optJSONArray("OrderItems"), "PackageID", packageId);
    }
}
