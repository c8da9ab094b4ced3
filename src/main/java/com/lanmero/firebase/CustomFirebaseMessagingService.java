/*
 * Shows each incoming push message that has a notification payload with non-empty body text as a
 * system notification that opens the app's main activity. The message's data pairs are copied into
 * the launch intent as string extras. The intent is wrapped in a PendingIntent with flags chosen
 * by platform version. The notification is then posted on the "default" channel, which is created
 * first on Android O and later.
 */
package com.lanmero.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;

import java.util.Map;
import java.util.Set;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Channel creation and the builder both use this ID, so the notification is posted to the
     * channel that was created.
     */
    private static final String CHANNEL_ID = "default";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only messages with a notification payload and non-empty body text are shown. Data-only
        // messages are ignored.
        if (remoteMessage != null && remoteMessage.getNotification() != null && !TextUtils.isEmpty(remoteMessage.getNotification().getBody())) {


            // If the main activity is already in the task, the activities above it are cleared
            // rather than a copy being stacked.
            Intent intent = new Intent(this, BaseApplication.getBaseApplication().getMainActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Map<String, String> notificationData = remoteMessage.getData();

            if (notificationData != null) {

                Set<Map.Entry<String, String>> entrySet = notificationData.entrySet();

                if (entrySet != null) {

                    // Each data key and value becomes a string extra. The map cannot hold
                    // duplicate keys, so every extra name is unique.
                    for (Map.Entry<String, String> entry : entrySet) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }

                }
            }

            PendingIntent pendingIntent;


            // On Android S and later a PendingIntent must declare its mutability, so it is made
            // immutable. UPDATE_CURRENT replaces the extras of an existing intent with the same
            // request code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this,
                        1410, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // Before S, ONE_SHOT lets the intent be sent only once.
                pendingIntent = PendingIntent.getActivity(this,
                        1410, intent, PendingIntent.FLAG_ONE_SHOT);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager channelManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // This runs for every message, and recreating an existing channel ID does not add
                // a second channel.
                channelManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                            .setColor(getResources().getColor(R.color.app_theme_color))
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(remoteMessage.getNotification().getBody())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getNotification().getBody()))
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Every message uses the same ID, so a new notification replaces the previous one
            // instead of adding another.
            notificationManager.notify(1410, notificationBuilder.build());
        }
    }
}
