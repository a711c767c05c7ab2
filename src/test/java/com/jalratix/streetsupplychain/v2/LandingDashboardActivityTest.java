/*
 * Drives the landing dashboard against the server for two roles. Role 3 sees all stores, filters
 * them by search and reloads them with pull-to-refresh. Role 7 sees the orders for the shown date,
 * changes the date and opens order details. Further tests cover logout through the image and
 * through the drawer, and the error toasts for a rejected token and a lost connection. Lists fill
 * asynchronously, so assertions run after await conditions.
 */
package com.jalratix.streetsupplychain.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.jalratix.streetsupplychain.AppTestSupport;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.api.HttpHelper;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.network.NetworkUtils;

import io.intercom.android.sdk.Intercom;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LandingDashboardActivityTest extends AppTestSupport {

    /**
     * Logs in with that phone and role id before the screen opens, so the dashboard reads the
     * session during creation.
     */
    private LandingDashboardActivity openDashboard(String phone, String roleId) {
        logIn(phone, roleId);
        return open(LandingDashboardActivity.class, intent(LandingDashboardActivity.class));
    }

    /** The store names the list's rows show, after laying the list out. */
    private static List<String> rows(Activity screen) {
        // Measured and laid out by hand at 480 by 4000 pixels so the RecyclerView binds its rows
        // without a window; the few test rows all fit in that height.
        RecyclerView list = screen.findViewById(R.id.store_rcv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's name is read from address_line_2_tv, the view that holds the store name.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.address_line_2_tv)).getText().toString());
        }
        return names;
    }

    private static void search(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.search_etv)).setText(text);
    }

    /** Pulls the list down: runs the refresh layout's listener as the gesture does. */
    private static void pullToRefresh(Activity screen) throws Exception {
        SwipeRefreshLayout layout = screen.findViewById(R.id.rel_layout);
        // The listener is in a private field, so reflection reads it and runs the refresh without
        // simulating a drag; the name must match the library's field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void salesUserSeesStoresSearchesAndRefreshes() throws Exception {
        LandingDashboardActivity home = openDashboard("55501234", "3");
        List<String> all = Arrays.asList("Al Noor Grocery", "Hawally Mini Market", "Jahra Kiosk");
        // Waits until both the three store rows and the labels data have arrived before asserting.
        await(() -> rows(home).equals(all) && !Manager.getInstance().getSession().getLabelsMasterData().isEmpty());
        // For role 3, the date field is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.date_tv).getVisibility());
        JSONObject config = new JSONObject(Manager.getInstance().getSession().getLabelsMasterData());
        // The saved config lists Jahra at index 3 of AreaList.
        assertEquals("Jahra", config.getJSONArray("AreaList").getJSONObject(3).getString("label"));

        // "SAL" matches Al Noor Grocery though its name lacks those letters, so the filter reaches
        // past the shown name and ignores case.
        search(home, "SAL");
        assertEquals(Arrays.asList("Al Noor Grocery"), rows(home));
        search(home, "jahra k");
        assertEquals(Arrays.asList("Jahra Kiosk"), rows(home));
        search(home, "kiosk");
        assertTrue(rows(home).isEmpty());
        // An empty filter result shows empty_view.
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());

        JSONObject store = new JSONObject().put("StoreName", "Zed Store").put("StoreCategoryID", 1)
                .put("StoreTypeID", 1).put("StoreStatusID", 1).put("LocationID", 2);
        // The store is added directly through HttpHelper, so the server holds a fourth store that
        // only a reload shows.
        new HttpHelper(home).postJson("https://app.example/streeetsupplychain/api/store/add", store);
        pullToRefresh(home);
        // After the refresh the list holds four rows, with Zed Store as the fourth.
        await(() -> rows(home).size() == 4);
        assertEquals("Zed Store", rows(home).get(3));
        // The refresh indicator is cleared once the reload is done.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.rel_layout)).isRefreshing());
    }

    @Test
    public void deliveryUserSeesTodaysOrdersPicksADayAndOpensAnOrder() throws Exception {
        LandingDashboardActivity home = openDashboard("66604321", "7");
        // The role 7 date field starts at today in ISO form, as LocalDate.toString gives it.
        String today = LocalDate.now().toString();
        assertEquals(today, ((TextView) home.findViewById(R.id.date_tv)).getText().toString());
        await(() -> rows(home).equals(Arrays.asList("Al Noor Grocery", "Hawally Mini Market")));

        search(home, "haw");
        assertEquals(Arrays.asList("Hawally Mini Market"), rows(home));
        ((RecyclerView) home.findViewById(R.id.store_rcv)).getChildAt(0).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(V2OrdersDetailsActivity.class.getName(), details.getComponent().getClassName());
        // An order opened from today's list carries mIsTodayData as true.
        assertTrue(details.getBooleanExtra("mIsTodayData", false));

        LocalDate yesterday = LocalDate.now().minusDays(1);
        click(home, R.id.date_tv);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(home).equals(Arrays.asList("Al Noor Grocery", "Jahra Kiosk")));
        assertEquals(yesterday.toString(), ((TextView) home.findViewById(R.id.date_tv)).getText().toString());
        // The picked day is sent as FromDate in the delivery/getall request.
        assertEquals(yesterday.toString(), server.lastRequest("delivery/getall").optString("FromDate"));

        ((RecyclerView) home.findViewById(R.id.store_rcv)).getChildAt(1).performClick();
        details = shadowOf(home).getNextStartedActivity();
        // The default here is true, so only an explicit false passes.
        assertFalse(details.getBooleanExtra("mIsTodayData", true));
        // The details intent carries the row's order as JSON text under "data". Row 1 of
        // yesterday's list is Jahra Kiosk with OrderID 4.
        assertEquals("Jahra Kiosk", new JSONObject(details.getStringExtra("data")).optString("StoreName"));
        assertEquals(4, new JSONObject(details.getStringExtra("data")).optInt("OrderID"));
    }

    @Test
    public void logoutImageClearsSessionAndOpensLogin() {
        LandingDashboardActivity home = openDashboard("55501234", "3");
        click(home, R.id.logout_tv);
        // The logout image clears the login flag and empties the access token, then starts the
        // login screen and finishes the dashboard.
        assertFalse(Manager.getInstance().getSession().isLoggedIn());
        assertEquals("", Manager.getInstance().getSession().getAccessToken());
        assertEquals(V2LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerLogoutLogsOutOrOpensLogin() {
        LandingDashboardActivity home = openDashboard("55501234", "3");
        // The push token is set first so that the drawer logout can be seen clearing it.
        Intercom.client().setPushToken("push-token");
        NavigationView drawer = home.findViewById(R.id.nav_view);

        // The first tap, while logged in, logs out, clears the push token and shows a toast, but
        // starts no screen.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertFalse(Manager.getInstance().getSession().isLoggedIn());
        assertNull(Intercom.client().getPushToken());
        assertEquals("Logout Successfully!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The second tap, now logged out, opens login for result with request code 3 and leaves
        // the dashboard open.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(V2LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(3, login.requestCode);
        assertFalse(home.isFinishing());
    }

    @Test
    public void failedRequestsShowNetworkUtilsMessages() throws Exception {
        // The token was never issued by the server, so the first list request is refused, and the
        // toast must equal NetworkUtils' message for 1807.
        Manager.getInstance().getSession().setAccessToken("never-issued");
        Manager.getInstance().getSession().setRoleId("3");
        Manager.getInstance().getSession().setLoginStatus(true);
        LandingDashboardActivity home = open(LandingDashboardActivity.class, intent(LandingDashboardActivity.class));
        String expired = NetworkUtils.getErrorMessage(1807);
        await(() -> expired.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(home).isEmpty());

        // After the network goes away, a refresh shows the no-connection string as the latest
        // toast.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pullToRefresh(home);
        String offline = home.getString(R.string.no_nw_connection);
        await(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
    }
}
