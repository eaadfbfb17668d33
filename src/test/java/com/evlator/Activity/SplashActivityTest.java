/*
 * Tests the launcher screen's routes. When logged out, it waits about two seconds and then starts
 * MainActivity, or it shows a retry dialog when no network is active. When logged in, it first
 * fetches the user's cart count into MainActivity.cart_count and only then opens MainActivity;
 * offline, it shows a dialog and finishes without starting anything. Each test launches through
 * the package's launch intent, so the manifest entry is checked too. Network state is faked
 * through the ConnectivityManager shadow, and time moves on the main looper's clock.
 */
package com.evlator.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.evlator.AppTestSupport;
import com.evlator.Extra.WSConstant;
import com.evlator.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTestSupport {

    /** SplashActivity as the launcher starts it: the manifest's MAIN/LAUNCHER activity. */
    private SplashActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        // Fails early if the launcher resolves elsewhere, since buildActivity below would create
        // SplashActivity regardless.
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void loggedOutOpensMainAfterTwoSeconds() {
        SplashActivity splash = launch();
        // At 1900 ms the delay has not run yet; the next 200 ms crosses two seconds, so the timer
        // is bracketed from both sides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedOutWithoutNetworkOffersRetry() {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        // Keeps the current network info so that it can be restored before Retry is pressed.
        android.net.NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());

        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        // With the network back, the positive button takes the normal two-second route, hence the
        // 2100 ms idle.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        next(splash, MainActivity.class);
    }

    @Test
    public void loggedInFetchesCartCountBeforeMain() throws Exception {
        loginAsDemo();
        // Two items are stored for user 1 on the server beforehand, so the fetched count must be
        // 2.
        post(WSConstant.AddToCartProduct, "user_id", "1", "product_id", "101", "qty", "1");
        post(WSConstant.AddToCartProduct, "user_id", "1", "product_id", "102", "qty", "1");
        SplashActivity splash = launch();
        // The cart request is HTTP answered on another thread, so waitFor spins the looper until
        // the splash finishes.
        waitFor(() -> splash.isFinishing());

        MainActivity main = next(splash, MainActivity.class);
        assertEquals(2, MainActivity.cart_count);
        assertEquals("2", ((TextView) main.findViewById(R.id.txtCartCount)).getText().toString());
    }

    @Test
    public void loggedInWithoutNetworkShowsNoConnectionDialog() {
        loginAsDemo();
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
