/*
 * Checks how the messaging service turns a push into a notification: a RemoteMessage built from a
 * Bundle is fed straight to onMessageReceived, and what was posted is read back through the shadow
 * NotificationManager. A message with a body posts a notification on an existing channel whose tap
 * intent opens LanmeroActivity with the message's url extra; a missing or empty body posts
 * nothing.
 */
package com.lanmero.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmero.TestBackend;
import com.lanmero.activities.LanmeroActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CustomFirebaseMessagingServiceTest {
  static {
    // Runs once when the class loads, before any service is built.
    TestBackend.start();
  }

  /**
   * The body goes in under the notification body key only when non-null, so null makes a data-only
   * message; the url is always added as data, and a message id is set.
   */
  static RemoteMessage message(String body, String url) {
    Bundle b = new Bundle();
    if (body != null) {
      b.putString("gcm.notification.body", body);
    }
    b.putString("url", url);
    b.putString("google.message_id", "1");
    return new RemoteMessage(b);
  }

  static ShadowNotificationManager notifications() {
    // The shadow of the application's NotificationManager exposes every notification posted in the
    // test.
    return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /** A push message posts a notification whose tap opens the launcher with the message data. */
  @Test
  public void messagePostsNotificationOpeningTheLauncher() {
    CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
    service.onMessageReceived(message("New templates are here", "https://imageapp.example/template"));
    // Looked up by id 1410; a notification posted under another id would leave n null.
    Notification n = notifications().getNotification(1410);
    assertEquals("New templates are here", n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
    // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(LanmeroActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("https://imageapp.example/template", open.getStringExtra("url"));
  }

  /** Data-only messages and empty bodies post nothing. */
  @Test
  public void messagesWithoutBodyPostNothing() {
    CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
    service.onMessageReceived(message(null, "https://imageapp.example/template"));
    service.onMessageReceived(message("", "https://imageapp.example/template"));
    // size counts every notification posted, so 0 shows neither message posted one.
    assertEquals(0, notifications().size());
  }

  /** The notification is posted on a channel the app has made, so Android 8 and newer show it. */
  @Test
  public void notificationIsPostedOnAnExistingChannel() {
    CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
    service.onMessageReceived(message("New templates are here", "https://imageapp.example/template"));
    Notification n = notifications().getNotification(1410);
    assertNotNull(n.getChannelId());
    // The channel must be registered with the manager, not just named on the notification.
    assertNotNull(((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
  }
}
