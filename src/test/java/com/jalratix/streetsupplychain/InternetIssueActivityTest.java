/*
 * Checks the offline path. With no active network, setting up the login screen starts the
 * internet-issue screen, which shows the no-connection text. Its retry button keeps it open and
 * repeats that text as a toast until a connected Wi-Fi network is reported, and then it finishes.
 * The one shared state is the shadow connectivity manager, which is changed between the two retry
 * clicks.
 */
package com.jalratix.streetsupplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.jalratix.streetsupplychain.v2.V2LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InternetIssueActivityTest {

    @Test
    public void loginWithoutNetworkOpensItAndRetryClosesItOnceOnline() {
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // A null active network is how the shadow reports being offline, and the login screen
        // reads it during setup.
        network.setActiveNetworkInfo(null);
        V2LoginActivity login = Robolectric.buildActivity(V2LoginActivity.class).setup().get();
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(InternetIssueActivity.class.getName(), opened.getComponent().getClassName());

        // The issue screen is built from the exact intent the login screen started, so any extras
        // login puts there reach it.
        InternetIssueActivity issue = Robolectric.buildActivity(InternetIssueActivity.class, opened).setup().get();
        String offline = issue.getString(R.string.no_nw_connection);
        assertEquals(offline, ((TextView) issue.findViewById(R.id.message_tv)).getText().toString());
        issue.findViewById(R.id.retry_tv).performClick();
        assertFalse(issue.isFinishing());
        assertEquals(offline, ShadowToast.getTextOfLatestToast());

        // Only after this change does retry find a connection; the same retry view is clicked a
        // second time.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        issue.findViewById(R.id.retry_tv).performClick();
        assertTrue(issue.isFinishing());
    }
}
