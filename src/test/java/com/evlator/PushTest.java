/*
 * Checks push messaging. SplashActivity initialises Firebase and requests a token; with no Play
 * services that request fails, the failure is logged under "CSPS--->" and no token is stored. A
 * token stored later is sent to the server with the login, where ShopServer.pushToken reads it
 * back. MyFirebaseMessagingService posts nothing for a data-only message, and otherwise posts on
 * "channel_id"; showNotification posts on "channel-01". Each creates its channel.
 */
package com.evlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evlator.Activity.MainActivity;
import com.evlator.Activity.SplashActivity;
import com.evlator.Extra.PreferenceHelper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import shopserver.ShopServer;

public class PushTest extends AppTestSupport {

    @Test
    public void splashRequestsTokenWhoseFailureIsOnlyLoggedAndLoginSendsAStoredToken() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(FirebaseApp.getApps(context).isEmpty());
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        // no Play services here: the request fails, the splash logs it and goes on
        waitFor(() -> ShadowLog.getLogsForTag("CSPS--->").stream()
                .anyMatch(log -> log.msg.equals("getInstanceId failed")));
        // The failed request stored no token, so the default "" comes back.
        assertEquals("", PreferenceHelper.getValue(context, "token", ""));
        waitFor(() -> splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);

        // a token stored as the splash stores it goes to the server with the login
        PreferenceHelper.setValue(context, "token", "push-token-1");
        ListView drawer = main.findViewById(R.id.left_drawer);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        // Drawer entry 6 opens the login screen.
        tap(drawer, 6);
        waitFor(() -> main.findViewById(R.id.btnLogin) != null);
        ((EditText) main.findViewById(R.id.edtUsername)).setText("demo");
        ((EditText) main.findViewById(R.id.edtPassword)).setText("demo123");
        main.findViewById(R.id.btnLogin).performClick();
        // A successful login finishes MainActivity, which is the signal that the login request,
        // token included, has been sent.
        waitFor(() -> main.isFinishing());
        assertEquals("push-token-1", ShopServer.pushToken("1"));
    }

    @Test
    public void messageAndShowNotificationArePostedOnExistingChannels() {
        Bundle data = new Bundle();
        // The gcm.n.* keys are how RemoteMessage carries a notification payload, so this message
        // has one and the data-only message does not.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Order shipped");
        data.putString("gcm.n.body", "Your order #7 is on its way");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Bundle dataOnly = new Bundle();
        dataOnly.putString("order_id", "7");
        service.onMessageReceived(new RemoteMessage(dataOnly));   // nothing to show
        assertEquals(0, manager.getActiveNotifications().length);
        service.onMessageReceived(new RemoteMessage(data));

        // The first posted notification has id 0, and the showNotification call below posts id 1.
        Notification message = shadowOf(manager).getNotification(0);
        assertEquals("channel_id", message.getChannelId());
        assertNotNull(manager.getNotificationChannel("channel_id"));
        assertEquals("Order shipped", message.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your order #7 is on its way", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        service.showNotification(context, "unused", "Offer", "20% off chargers", new Intent(context, MainActivity.class));
        Notification offer = shadowOf(manager).getNotification(1);
        assertEquals("channel-01", offer.getChannelId());
        assertNotNull(manager.getNotificationChannel("channel-01"));
        assertEquals("Offer", offer.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("20% off chargers", offer.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Both stay active, so the second notification did not replace the first.
        assertEquals(2, manager.getActiveNotifications().length);
    }
}
