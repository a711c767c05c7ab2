/*
 * Checks the push notification service. A received message with a notification payload is posted
 * on channel CH001 with its title and body. A title equal to the app name is left off. A new token
 * goes to the Intercom client, and Manager's Intercom logout clears it. Posted notifications are
 * read back from the shadow NotificationManager under id 0.
 */
package com.jalratix.streetsupplychain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.core.Manager;

import io.intercom.android.sdk.Intercom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Builds the RemoteMessage straight from a Bundle. The "gcm.n." keys carry the notification
     * fields, and "id" and "type" ride along as data.
     */
    private static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        bundle.putString("id", "42");
        bundle.putString("type", "order");
        return new RemoteMessage(bundle);
    }

    private static Notification shown(MyFirebaseMessagingService service) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under id 0 with no tag; the callers read its extras
        // directly.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void pushPostsNotificationAndNewTokenGoesToIntercomUntilLogout() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("Order 42 delivered", "Collect 12.500 KD"));
        Notification notification = shown(service);
        assertEquals("Order 42 delivered", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Collect 12.500 KD", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification must go to channel CH001.
        assertEquals("CH001", notification.getChannelId());

        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", Intercom.client().getPushToken());
        // The token set by onNewToken stays on the Intercom client until Manager's Intercom logout
        // removes it.
        Manager.getInstance().logoutIntercom();
        assertNull(Intercom.client().getPushToken());
    }

    @Test
    public void titleEqualToAppNameIsNotRepeated() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message(service.getString(R.string.app_name), "New stock arrived"));
        Notification notification = shown(service);
        // When the title equals app_name, the title extra is missing entirely rather than empty,
        // while the body still shows.
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("New stock arrived", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
