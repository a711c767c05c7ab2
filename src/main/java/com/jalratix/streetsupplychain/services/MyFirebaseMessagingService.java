/*
 * Receives push messages from Firebase Cloud Messaging and hands those recognised as Intercom
 * pushes to the Intercom client. It also shows a system notification whenever a message carries a
 * notification payload. onMessageReceived reads an id and a type from the data payload and passes
 * them, with the notification title and body, to sendNotification, which builds a notification
 * that reopens SplashScreenActivity. onNewToken forwards each refreshed registration token to
 * Intercom through the same client instance.
 */
package com.jalratix.streetsupplychain.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.SplashScreenActivity;
import com.jalratix.streetsupplychain.helpers.Logger;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * One client instance serves both the token upload and the push handling.
	 */
	private final IntercomPushClient intercomClient = new IntercomPushClient();

	/**
	 * Builds and posts the notification; orderID and type are only logged here and are not put on
	 * the intent, so the opened screen never receives them.
	 */
	private void sendNotification(String orderID, String type, String title, String messageBody) {

		Logger.log("MyFirebaseMessagingService", "Message sendNotification : id" + orderID);
		Logger.log("MyFirebaseMessagingService", "Message sendNotification : type" + type);

		Logger.log("MyFirebaseMessagingService", "Message sendNotification : title" + title);
		Logger.log("MyFirebaseMessagingService", "Message sendNotification : messageBody" + messageBody);
		Intent intent = new Intent(this, SplashScreenActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and FLAG_ONE_SHOT the pending intent can fire once; tapping launches
		// the splash screen with CLEAR_TOP, which removes activities above an existing instance of
		// it.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The channel id must match the channel created below on Android 8 and later, where a
		// notification posted to a channel that does not exist is not shown.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "CH001");

		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setSound(defaultSoundUri);

		mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		// A missing or empty title falls back to the app name, so the equalsIgnoreCase call below
		// never sees null.
		if (title == null || title.isEmpty()) {
			title = getString(R.string.app_name);

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The app name is not repeated as content title
			if (!title.equalsIgnoreCase(getString(R.string.app_name)))
				mBuilder.setContentTitle(title);
			mBuilder.setContentText(messageBody);

			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(messageBody);
			mBuilder.setStyle(bigText);
		} else {
			mBuilder.setContentTitle(title);

			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(messageBody);

			mBuilder.setStyle(bigText);
			mBuilder.setContentText(messageBody);
		}

		// From Lollipop on, a dedicated status-bar icon is used and tinted with the primary
		// colour; older versions use the launcher icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			mBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default);

			mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
		} else {
			mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// oreo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists is allowed and keeps its current settings, so
			// repeating this on every message does not reset anything the user changed.
			String channelId = "CH001";
			NotificationChannel mChan = new NotificationChannel(channelId, "Example Meals", NotificationManager.IMPORTANCE_DEFAULT);
			mChan.setDescription("Example Meals");

			if (notificationManager != null)
				notificationManager.createNotificationChannel(mChan);
		}
		// The fixed id 0 makes each new notification replace the one still showing instead of
		// stacking beside it.
		if (notificationManager != null)
			notificationManager.notify(0, mBuilder.build());

	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// An Intercom push is handed to Intercom, but processing continues: if the same message
		// has a notification payload, it is still shown below.
		Map<String, String> intercomPayload = remoteMessage.getData();

		if (intercomClient.isIntercomPush(intercomPayload)) {
			intercomClient.handlePush(getApplication(), intercomPayload);
		}

		Logger.log("MyFirebaseMessagingService", "From : " + remoteMessage.getFrom());
		Logger.log("MyFirebaseMessagingService", "MessageType : " + remoteMessage.getMessageType());
		Logger.log("MyFirebaseMessagingService", "MessageId : " + remoteMessage.getMessageId());

		Logger.log("MyFirebaseMessagingService", "Message data payload: " + remoteMessage.getData());
		// Without a data payload the id falls back to a fixed value and the type stays empty; with
		// one, a missing key gives null.
		String orderID = "", ordertype = "";

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Logger.log("MyFirebaseMessagingService", "Message data payload: " + remoteMessage.getData());

			orderID = remoteMessage.getData().get("id");
			ordertype = remoteMessage.getData().get("type");
		} else
			orderID = "123";

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {

			// Data-only messages produce no notification from this method.
			sendNotification(orderID, ordertype, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
		}
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		Logger.log("MyFirebaseMessagingService", "FCM refreshedToken: " + token);

		// Send the  device token to Intercom
		intercomClient.sendTokenToIntercom(getApplication(), token);

	}

}
