/*
 * Drives the checkout screens end to end under Robolectric against the ShopServer test server: the
 * cart, the delivery-address list with its new-address form, and the payment screen with its
 * location check, confirm dialog, cash orders and card payments in a web view. Each test logs in
 * as the demo account (user ID 1), fills the server cart by posting to it directly, starts a
 * screen and taps its views. It then checks both the views and the server's own answer. Server
 * replies arrive asynchronously, so assertions wait on conditions with waitFor instead of reading
 * views at once.
 */
package com.evlator.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evlator.AppTestSupport;
import com.evlator.Extra.WSConstant;
import com.evlator.R;
import com.vikktorn.picker.PickerDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class CheckoutTest extends AppTestSupport {

    /**
     * Address JSON for a Gujarat address, in the form the payment screen takes as its address
     * extra; tests swap the state with replace to get an address outside Gujarat.
     */
    private static final String GUJARAT = "{\"address1\":\"12 Ashram Road\",\"address2\":\"Navrangpura\","
            + "\"city\":\"Ahmedabad\",\"state\":\"Gujarat\",\"country\":\"India\",\"zip\":\"380009\"}";

    /**
     * Cart of product 101 (qty 1) and 302 (qty 2). The total 5300.0 is 4500 for the charger plus
     * 800 for the second line. Removing the charger leaves 800.0, one entry in the server cart and
     * a cart badge of 1.
     */
    @Test
    public void cartListsLinesAndTotalRemovesALineAndBuysNow() throws Exception {
        loginAsDemo();
        addToCart("101", "1");
        addToCart("302", "2");
        MainActivity main = startMain();
        main.findViewById(R.id.rlCart).performClick();
        CartActivity cart = next(main, CartActivity.class);
        ListView lines = cart.findViewById(R.id.lvCart);
        TextView total = cart.findViewById(R.id.txtTotal);
        // The cart list fills only after the server answers, so the test waits for both lines
        // before it builds a row.
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);
        // The row is built fresh from the adapter, and its remove button, clicked later, acts on
        // position 0.
        View row = lines.getAdapter().getView(0, null, lines);
        assertEquals("Product: Portable Charger 6A", text(row, R.id.txtProductName));
        assertEquals("Quantity: 1", text(row, R.id.txtProductQuantity));
        assertEquals("Price: ₹ 4500", text(row, R.id.txtProductTotal));
        assertEquals("Total: ₹ 5300.0", total.getText().toString());

        // The policy dialog opens on a touch-down event on the text, so a touch is dispatched here
        // instead of a click.
        cart.findViewById(R.id.txtPolicy).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(shows(policy, context.getString(R.string.policy_text)));
        policy.findViewById(R.id.btnCancel).performClick();

        // Removing a line goes to the server; the list, the total and the main screen's cart badge
        // change only after its reply.
        row.findViewById(R.id.imgProductRemove).performClick();
        waitFor(() -> lines.getAdapter().getCount() == 1);
        assertEquals("Total: ₹ 800.0", total.getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.txtCartCount)).getText().toString());
        // Reads the cart back from the server, so the removal is checked at its source and not
        // only on screen.
        assertEquals(1, post(WSConstant.GetCartProduct, "user_id", "1")
                .getJSONObject("data").getJSONObject("cart").length());

        cart.findViewById(R.id.btnBuyNow).performClick();
        assertEquals(SetOrderAddressActivity.class.getName(),
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A cart badge of 3 does not stop the screen from finding the server cart empty: it still
     * toasts and shows a zero total, and Buy Now returns to MainActivity and finishes the cart
     * screen.
     */
    @Test
    public void emptyCartBuyNowGoesBackToMain() {
        loginAsDemo();
        MainActivity.cart_count = 3;
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        waitFor(() -> "No Cart Item...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Total: ₹ 0", ((TextView) cart.findViewById(R.id.txtTotal)).getText().toString());

        cart.findViewById(R.id.btnBuyNow).performClick();
        next(cart, MainActivity.class);
        assertTrue(cart.isFinishing());
    }

    /**
     * The demo account starts with one saved address, checked by default. A new Mumbai address is
     * saved to the server and appended as the second row, and selecting it unchecks the first. The
     * delivery button then passes the chosen address as JSON, with a shipping extra of 50, to the
     * payment screen.
     */
    @Test
    public void deliveryAddressListsChoosesAddsAndDelivers() throws Exception {
        loginAsDemo();
        SetOrderAddressActivity screen = Robolectric.buildActivity(SetOrderAddressActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lvAddress);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("demo", ((TextView) screen.findViewById(R.id.txtUserName)).getText().toString());
        // radio builds a new row view on each call, so its checked state reflects what the adapter
        // holds and not a view the test touched.
        RadioButton first = radio(list, 0);
        assertEquals("12 Ashram Road, Navrangpura, Ahmedabad - 380009, Gujarat, India", first.getText().toString());
        assertTrue(first.isChecked());

        newAddress(screen).findViewById(R.id.btnOK).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Mumbai", post(WSConstant.GetUserAddress, "user_id", "1")
                .getJSONArray("user_address").getJSONObject(1).getString("city"));
        assertEquals("4 Marine Drive, Churchgate, Mumbai - 400020, Maharashtra, India",
                radio(list, 1).getText().toString());

        radio(list, 1).performClick();
        assertTrue(radio(list, 1).isChecked());
        assertFalse(radio(list, 0).isChecked());

        screen.findViewById(R.id.btnDeliverToThisAddress).performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentSelectionActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("Maharashtra", new JSONObject(payment.getStringExtra("address")).getString("state"));
        // The extra stays 50 even for Maharashtra; the confirm dialog works out the charge from
        // the address state, as the shipping test shows.
        assertEquals("50", payment.getStringExtra("shipping"));
    }

    /**
     * Fields are checked in the order Address1, Address2, Country, State, City, and each tap of OK
     * toasts the first missing one. The state and city pickers refuse to open until the field
     * before them is set. While a check fails nothing is saved: the form stays open and the server
     * still has one address.
     */
    @Test
    public void newAddressFormChecksEachField() throws Exception {
        loginAsDemo();
        SetOrderAddressActivity screen = Robolectric.buildActivity(SetOrderAddressActivity.class).setup().get();
        waitFor(() -> ((ListView) screen.findViewById(R.id.lvAddress)).getAdapter() != null);
        screen.findViewById(R.id.btnAddNewAddress).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        View ok = form.findViewById(R.id.btnOK);

        ok.performClick();
        assertEquals("Enter Address1", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.new_edtAddressLine1)).setText("4 Marine Drive");
        ok.performClick();
        assertEquals("Enter Address2", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.new_edtAddressLine2)).setText("Churchgate");
        ok.performClick();
        assertEquals("Select Country", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record means the next assertion proves that the state field itself
        // raised Select Country, not the earlier OK tap.
        ShadowToast.reset();
        form.findViewById(R.id.new_state).performClick();
        assertEquals("Select Country", ShadowToast.getTextOfLatestToast());
        pick(screen, form, R.id.new_country, "India");
        form.findViewById(R.id.new_city).performClick();
        assertEquals("Select State", ShadowToast.getTextOfLatestToast());
        ok.performClick();
        assertEquals("Select State", ShadowToast.getTextOfLatestToast());
        pick(screen, form, R.id.new_state, "Maharashtra");
        ok.performClick();
        assertEquals("Enter City", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertEquals(1, post(WSConstant.GetUserAddress, "user_id", "1").getJSONArray("user_address").length());

        // another country takes the state and city back
        pick(screen, form, R.id.new_city, "Mumbai");
        pick(screen, form, R.id.new_country, "United States");
        assertEquals("", ((EditText) form.findViewById(R.id.new_state)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.new_city)).getText().toString());
        // With the state cleared again, the city field is locked until a state is chosen.
        form.findViewById(R.id.new_city).performClick();
        assertEquals("Select State", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the server stopped the save fails. The test waits for whatever toast the failure
     * raises, then checks that the list still holds only the one saved address, unchanged.
     */
    @Test
    public void newAddressThatFailsToSaveKeepsTheSavedOnes() {
        loginAsDemo();
        SetOrderAddressActivity screen = Robolectric.buildActivity(SetOrderAddressActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lvAddress);
        waitFor(() -> list.getAdapter() != null);
        Dialog form = newAddress(screen);
        ShopServer.stop();   // the server can't be reached
        form.findViewById(R.id.btnOK).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("12 Ashram Road, Navrangpura, Ahmedabad - 380009, Gujarat, India", radio(list, 0).getText().toString());
    }

    /**
     * Continue passes three gates before the confirm dialog: location permission, an enabled
     * location provider and a chosen payment method. Cash (method 0) to a Gujarat address adds 50
     * shipping, so 4500 becomes 4550.0. Confirming places order 1 as processing, empties the
     * server cart and resets the cart badge to 0.
     */
    @Test
    public void cashOrderAsksLocationConfirmsAndPlacesTheOrder() throws Exception {
        loginAsDemo();
        addToCart("101", "1");
        PaymentSelectionActivity pay = paymentScreen(GUJARAT);
        View go = pay.findViewById(R.id.btnContinue);
        go.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(pay).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity; taking it here keeps
        // the later check from seeing it in place of the settings intent.
        shadowOf(pay).getNextStartedActivity(); // the permission request

        shadowOf(pay.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = pay.getSystemService(LocationManager.class);
        // With both the GPS and network providers off, Continue asks to open the location settings
        // instead of going on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        go.performClick();
        android.app.AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is not enabled. Do you want to go to settings menu?",
                shadowOf(settings).getMessage().toString());
        settings.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button's click is handled through the main looper, so the looper is drained
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(pay).getNextStartedActivity().getAction());

        enableLocation(pay);
        go.performClick();
        // Location now passes, but no method is selected yet, so Continue stops with a toast; by
        // then the coordinates from the last known fix are already stored.
        assertEquals("Select Payment Method...", ShadowToast.getTextOfLatestToast());
        assertEquals(23.0225, (double) field(pay, "latitude"), 1e-9);
        assertEquals(72.5714, (double) field(pay, "longitude"), 1e-9);

        Dialog confirm = confirmDialog(pay, 0);
        ListView lines = confirm.findViewById(R.id.lvCart);
        assertEquals("Product: Portable Charger 6A",
                text(lines.getAdapter().getView(0, null, lines), R.id.txtProductName));
        assertTrue(shows(confirm, "Shipping Charge: 50"));
        assertTrue(shows(confirm, "Total: ₹ 4550.0"));

        // The badge still counts the one cart line here, so the later 0 shows that confirming is
        // what clears it.
        assertEquals(1, MainActivity.cart_count);
        confirm.findViewById(R.id.btnConfirmOrder).performClick();
        // The success message is a separate AlertDialog shown after the server replies, so the
        // wait skips past the confirm dialog itself.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Order #1 placed. Total 4550 (cash on delivery)",
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, MainActivity.cart_count);
        assertEquals("false", post(WSConstant.GetCartProduct, "user_id", "1").getString("status"));
        assertEquals("processing", orderStatus("1"));

        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(pay, MainActivity.class);
    }

    /**
     * An address in Maharashtra raises shipping to 100, so the total is 4500 + 100 = 4600.0, even
     * though the screen was given a shipping extra of 50. Cancelling returns home and places no
     * order.
     */
    @Test
    public void shippingIs100OutsideGujaratAndCancelGoesHome() throws Exception {
        loginAsDemo();
        addToCart("101", "1");
        PaymentSelectionActivity pay = paymentScreen(GUJARAT.replace("Gujarat", "Maharashtra"));
        enableLocation(pay);
        Dialog confirm = confirmDialog(pay, 0);
        assertTrue(shows(confirm, "Shipping Charge: 100"));
        assertTrue(shows(confirm, "Total: ₹ 4600.0"));

        confirm.findViewById(R.id.btnCancelOrder).performClick();
        next(pay, MainActivity.class);
        assertEquals(0, orders().length());
    }

    /**
     * The server cart is emptied after the confirm dialog opened, so the order is refused. The
     * progress dialog shown on confirm must close again once the No Cart Item toast appears, and
     * no order may exist.
     */
    @Test
    public void orderRefusedByTheServerClosesTheProgress() throws Exception {
        loginAsDemo();
        addToCart("101", "1");
        PaymentSelectionActivity pay = paymentScreen(GUJARAT);
        enableLocation(pay);
        Dialog confirm = confirmDialog(pay, 0);
        post(WSConstant.RemoveCartProduct, "user_id", "1", "product_id", "101");   // emptied meanwhile elsewhere
        confirm.findViewById(R.id.btnConfirmOrder).performClick();
        // The latest dialog here is the progress dialog shown while the order request is in
        // flight.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "No Cart Item...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, orders().length());
    }

    /**
     * Card payment (method 1) creates an on-hold order and loads the server's payment page into
     * the web view. Each pass places a new order, so order IDs run 1 to 4, while the amount stays
     * 4550 because the cart is kept. The page's HTML is then handed to the HTMLOUT bridge, and
     * each gateway outcome, including an unrecognised error page, must map to its message.
     */
    @Test
    public void cardOrderShowsThePaymentPageAndTheResult() throws Exception {
        loginAsDemo();
        addToCart("101", "1");
        String[][] outcomes = {{"failure", "Transaction Declined!"}, {"cancel", "Transaction Cancelled!"},
                {null, "Transaction Status Unknown!"}, {"success", "Transaction Successful!"}};
        for (int i = 0; i < outcomes.length; i++) {
            String orderId = String.valueOf(i + 1);
            PaymentSelectionActivity pay = cardOrder();
            WebView web = pay.findViewById(R.id.webview_payment);
            assertEquals("Secure Payment", ((TextView) pay.findViewById(R.id.txt_title)).getText().toString());
            assertTrue(shadowOf(web).getLastLoadData().data.contains("Order " + orderId + ", amount 4550"));
            assertEquals("on-hold", orderStatus(orderId));

            // Calling onPageFinished with the response URL makes the screen inject script that
            // hands the page's HTML to HTMLOUT.processHTML.
            shadowOf(web).getWebViewClient().onPageFinished(web, WSConstant.BASE_URL + "check_cc_response");
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
            // null: the gateway answers with an error page of its own
            String page = outcomes[i][0] == null ? "<title>502 Bad Gateway</title>" : gateway(orderId, outcomes[i][0]);
            Object js = shadowOf(web).getJavascriptInterface("HTMLOUT");
            // setAccessible lets reflection call the method even when the bridge object's class is
            // not public.
            Method processHtml = js.getClass().getMethod("processHTML", String.class);
            processHtml.setAccessible(true);
            // as the page's script calls it: on WebView's JavaBridge thread, not the main one
            FutureTask<Object> bridge = new FutureTask<>(() -> processHtml.invoke(js, "<head>" + page + "</head>"));
            new Thread(bridge).start();
            // get waits for the bridge call to finish and rethrows anything processHTML threw, so
            // a failure there fails the test.
            bridge.get();
            // The result dialog appears on the main thread after the bridge call returns, so the
            // test waits for it to show.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(outcomes[i][1], ((TextView) result.findViewById(android.R.id.message)).getText().toString());
            result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            next(pay, MainActivity.class);
        }
    }

    /**
     * removeOrder, called with the activity as its context, deletes the on-hold card order. The
     * server drops it asynchronously, so the check polls until order 1 is gone.
     */
    @Test
    public void removeOrderRemovesTheCardOrderOnTheServer() throws Exception {
        loginAsDemo();
        addToCart("101", "1");
        PaymentSelectionActivity pay = cardOrder();
        assertEquals("on-hold", orderStatus("1"));
        pay.removeOrder(pay);
        waitFor(() -> !orders().has("1"));
    }

    // ---------------------------------------------------------------- helpers

    private static void addToCart(String productId, String qty) throws Exception {
        // Adds through the server API, so a test starts with a filled cart without driving the
        // product screens; any status other than true fails at once.
        assertEquals("true", post(WSConstant.AddToCartProduct, "user_id", "1", "product_id", productId, "qty", qty)
                .getString("status"));
    }

    private static RadioButton radio(ListView list, int position) {
        // The position must lie within the adapter's count, and the row must contain rbAddress.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.rbAddress);
    }

    /** Whether the dialog shows a text view with exactly this text. */
    private static boolean shows(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that merely contains the search string, ignoring case, so
        // the loop keeps only exact matches; otherwise "Shipping Charge: 50" would also match
        // "Shipping Charge: 500".
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the Add New Address form and fills it in with an address in Mumbai. */
    private static Dialog newAddress(SetOrderAddressActivity screen) {
        screen.findViewById(R.id.btnAddNewAddress).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.new_edtAddressLine1)).setText("4 Marine Drive");
        ((EditText) form.findViewById(R.id.new_edtAddressLine2)).setText("Churchgate");
        // Country, state and city must be picked in this order, because each picker needs the
        // field before it to be set.
        pick(screen, form, R.id.new_country, "India");
        pick(screen, form, R.id.new_state, "Maharashtra");
        pick(screen, form, R.id.new_city, "Mumbai");
        ((EditText) form.findViewById(R.id.new_zip)).setText("400020");
        return form;
    }

    /** Taps the form's picker field (unless its picker is already open) and the named entry. */
    private static void pick(AppCompatActivity activity, Dialog form, int field, String name) {
        // Draining the main looper first lets an earlier picker's dismissal or a posted click
        // finish before the test checks for an open picker.
        shadowOf(Looper.getMainLooper()).idle();
        if (picker(activity) == null) {
            form.findViewById(field).performClick();
        }
        // The picker is a dialog fragment whose dialog exists only after the fragment is created,
        // so the test waits for both.
        waitFor(() -> picker(activity) != null && picker(activity).getDialog() != null);
        ListView items = ((AlertDialog) picker(activity).getDialog()).getListView();
        int i = 0;
        // Finds the entry's index by comparing each adapter item with the name, which relies on
        // the items being the names as strings.
        while (!name.equals(items.getAdapter().getItem(i))) {
            i++;
        }
        tap(items, i);
        // Once the fragment is gone the choice has been applied, so the field's text can be
        // checked.
        waitFor(() -> picker(activity) == null);
        assertEquals(name, ((EditText) form.findViewById(field)).getText().toString());
    }

    /**
     * Returns the first PickerDialog among the activity's fragments, or null when none is
     * attached; this is how pick tells an open picker from a closed one.
     */
    private static DialogFragment picker(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PickerDialog) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /**
     * Starts the payment screen directly with the given address JSON and a fixed shipping extra of
     * 50, skipping the cart and address screens.
     */
    private PaymentSelectionActivity paymentScreen(String address) {
        Intent intent = new Intent(context, PaymentSelectionActivity.class)
                .putExtra("address", address).putExtra("shipping", "50");
        return Robolectric.buildActivity(PaymentSelectionActivity.class, intent).setup().get();
    }

    /**
     * Grants the location permission, turns GPS on and gives it a last known fix. The fix's time
     * and elapsed-realtime stamp are set to now so it carries the current time.
     */
    private static void enableLocation(PaymentSelectionActivity pay) {
        shadowOf(pay.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = pay.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.0225);
        here.setLongitude(72.5714);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Chooses the payment method, taps Continue and waits for the confirm dialog's cart. */
    private static Dialog confirmDialog(PaymentSelectionActivity pay, int method) {
        ListView methods = pay.findViewById(R.id.lvPayment);
        // Index 0 is cash and 1 is card, as the tests use them; a method must be tapped before
        // Continue, or a toast stops it.
        tap(methods, method);
        pay.findViewById(R.id.btnContinue).performClick();
        // Continue opens the confirm dialog at once, but its cart list fills only after the server
        // answers, hence the wait on its adapter.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ListView lines = confirm.findViewById(R.id.lvCart);
        waitFor(() -> lines.getAdapter() != null);
        return confirm;
    }

    /** A card order confirmed from the payment screen, up to the server's payment page. */
    private PaymentSelectionActivity cardOrder() {
        PaymentSelectionActivity pay = paymentScreen(GUJARAT);
        enableLocation(pay);
        confirmDialog(pay, 1).findViewById(R.id.btnConfirmOrder).performClick();
        WebView web = pay.findViewById(R.id.webview_payment);
        // Once the server returns the page, confirming a card order swaps the payment options for
        // the web view, and the options layout is then gone.
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pay.findViewById(R.id.ll_payment_view).getVisibility());
        return pay;
    }

    private static String orderStatus(String orderId) throws Exception {
        // Throws JSONException when the order ID is absent, which fails the test.
        return orders().getJSONObject(orderId).getString("status");
    }

    /** The demo account's orders on the server by id (none: an empty object). */
    private static JSONObject orders() {
        try {
            // optJSONObject gives null when data is missing or is not an object, which is how an
            // account without orders comes back.
            JSONObject orders = post(WSConstant.GetOrder, "user_id", "1").optJSONObject("data");
            return orders == null ? new JSONObject() : orders;
        } catch (Exception e) {
            // Checked exceptions are turned into AssertionError, so orders() can be called inside
            // waitFor lambdas, as the removeOrder test does.
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class and not its superclasses;
        // setAccessible opens the private field for reading.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The result page the stand-in card gateway shows for the order and the button the user pressed. */
    private static String gateway(String orderId, String result) throws Exception {
        // Posts the order ID and the chosen result as a form to the server's card response
        // endpoint and returns the HTML it answers with, which the card test feeds to the bridge.
        return postForm(WSConstant.BASE_URL + "check_cc_response", "order_id", orderId, "result", result);
    }
}
