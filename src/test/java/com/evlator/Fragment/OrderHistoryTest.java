/*
 * Exercises order history: orders are placed straight through the shop service, then the screen is
 * opened from the drawer, listed, opened into its items and cancelled. openOrderHistory and then
 * openFirstOrder are called in that order on the same MainActivity, and each waits for its screen
 * and its list adapter. Other cases cover a cancel the server refuses and a cancel answered after
 * Back. The last test builds the adapter and the order fragment by hand to check status colours
 * and when Cancel Order is shown.
 */
package com.evlator.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evlator.Activity.MainActivity;
import com.evlator.Adapter.OrderHistoryAdapter;
import com.evlator.AppTestSupport;
import com.evlator.Extra.WSConstant;
import com.evlator.Model.OrderHistoryItemModel;
import com.evlator.Model.OrderHistoryModel;
import com.evlator.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderHistoryTest extends AppTestSupport {

    private static final String ADDRESS = "{\"address1\":\"12 Ashram Road\",\"city\":\"Ahmedabad\",\"state\":\"Gujarat\",\"country\":\"India\",\"zip\":\"380009\"}";

    /** Places a cash order of the given product and quantity for the demo account; its id. */
    private static String order(String productId, String qty) throws Exception {
        // Fills the demo account's cart, so the order created next contains exactly this line.
        post(WSConstant.AddToCartProduct, "user_id", "1", "product_id", productId, "qty", qty);
        post(WSConstant.CreateOrder, "user_id", "1", "address", ADDRESS, "payment", "cod", "user_location", "0:0");
        JSONObject orders = post(WSConstant.GetOrder, "user_id", "1").getJSONObject("data");
        // Takes the first key of the orders object. That is the new order only because each test
        // places a single order.
        return orders.keys().next();
    }

    /** Opens Order History from the drawer and waits for the new screen to be shown. */
    private static void openOrderHistory(MainActivity main) {
        // Captured so the wait requires a different fragment, since Order History may already be
        // on screen when this is called a second time.
        Fragment before = content(main);
        ListView drawer = main.findViewById(R.id.left_drawer);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        // Drawer entry 2 opens Order History.
        tap(drawer, 2);
        waitFor(() -> content(main) != before && content(main) instanceof OrderHistoryFragment && content(main).getView() != null);
    }

    /** Waits for the order list, then taps its first row and waits for the order's items. */
    private static View openFirstOrder(MainActivity main) {
        ListView list = main.findViewById(R.id.lvOrderHistory);
        // The adapter stays null until the orders have loaded, and tapping before then would find
        // no row.
        waitFor(() -> list.getAdapter() != null);
        tap(list, 0);
        waitFor(() -> content(main) instanceof OrderHistoryItemFragment && content(main).getView() != null);
        return content(main).getView();
    }

    @Test
    public void ordersListedOpenedAndCancelled() throws Exception {
        String id = order("201", "2");
        MainActivity main = startMain();
        openOrderHistory(main);
        // Logged out, the screen still opens but only shows a toast.
        assertEquals("Please Login", ShadowToast.getTextOfLatestToast());

        loginAsDemo();
        openOrderHistory(main);
        ListView list = main.findViewById(R.id.lvOrderHistory);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(" " + id, text(row, R.id.txtOrderId));
        assertEquals(" processing", text(row, R.id.txtStatus));
        // Processing is shown in green (#39B31B).
        assertEquals(Color.parseColor("#39B31B"), ((TextView) row.findViewById(R.id.txtStatus)).getCurrentTextColor());
        assertEquals(" \u20b947550", text(row, R.id.txtTotal));   // 2 x 23750 + shipping 50

        View items = openFirstOrder(main);
        ListView lines = items.findViewById(R.id.lvOrderHistoryItem);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("Product Name: Battery Pack 48V", text(line, R.id.txtProductName));
        assertEquals("Quantity: 2", text(line, R.id.txtProductQuantity));
        assertEquals("Total \u20b947550", text(items, R.id.txtTotal));

        // A successful cancel returns to the list, toasts the order id and reloads, so the row
        // then reads "cancelled".
        items.findViewById(R.id.btnCancelOrder).performClick();
        waitFor(() -> content(main) instanceof OrderHistoryFragment && content(main).getView() != null);
        assertEquals("Order #" + id + " cancelled", ShadowToast.getTextOfLatestToast());
        ListView reloaded = main.findViewById(R.id.lvOrderHistory);
        waitFor(() -> reloaded.getAdapter() != null);
        assertEquals(" cancelled", text(reloaded.getAdapter().getView(0, null, reloaded), R.id.txtStatus));
        // The status is checked on the service as well, not only in the reloaded row.
        assertEquals("cancelled", post(WSConstant.GetOrder, "user_id", "1").getJSONObject("data").getJSONObject(id).getString("status"));
    }

    @Test
    public void cancelRefusedByServerStaysOnTheOrder() throws Exception {
        String id = order("101", "1");
        loginAsDemo();
        MainActivity main = startMain();
        openOrderHistory(main);
        View items = openFirstOrder(main);
        Fragment order = content(main);
        post(WSConstant.CancelOrder, "order_id", id);   // cancelled meanwhile elsewhere

        items.findViewById(R.id.btnCancelOrder).performClick();
        waitFor(() -> ("Order #" + id + " is already cancelled").equals(ShadowToast.getTextOfLatestToast()));
        // Runs any pending navigation so the check below would catch a switch away from the order.
        main.getSupportFragmentManager().executePendingTransactions();
        // After a refused cancel the same order fragment instance is still shown.
        assertSame(order, content(main));
    }

    @Test
    public void cancelAnsweredAfterLeavingTheOrderStaysOnTheNewScreen() throws Exception {
        String id = order("101", "1");
        loginAsDemo();
        MainActivity main = startMain();
        openOrderHistory(main);
        View items = openFirstOrder(main);
        items.findViewById(R.id.btnCancelOrder).performClick();
        main.getSupportFragmentManager().popBackStackImmediate();   // Back before the answer
        Fragment list = content(main);
        waitFor(() -> ("Order #" + id + " cancelled").equals(ShadowToast.getTextOfLatestToast()));
        main.getSupportFragmentManager().executePendingTransactions();
        // An answer arriving after Back pushes no screen over the list the user went back to.
        assertSame(list, content(main));
    }

    /** Status colours of the list rows, and the statuses for which the order screen hides Cancel Order. */
    @Test
    public void statusColoursAndCancelButton() {
        MainActivity main = startMain();
        String[] statuses = {"on-hold", "processing", "failed", "completed", "cancelled"};
        // A null entry means the default textPrimary colour is expected (failed). Both completed
        // and cancelled are red.
        String[] colours = {"#2035AD", "#39B31B", null, "#ff0000", "#ff0000"};
        // Cancel Order is hidden only for completed and cancelled.
        int[] cancelShown = {View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        ArrayList<OrderHistoryModel> orders = new ArrayList<>();
        // All the orders share id and total. Only the status differs, so each row isolates the
        // colour rule.
        for (String status : statuses) orders.add(new OrderHistoryModel("9", status, "100", new JSONArray()));
        ListView list = new ListView(main);
        OrderHistoryAdapter adapter = new OrderHistoryAdapter(main, orders);

        for (int i = 0; i < statuses.length; i++) {
            TextView status = adapter.getView(i, null, list).findViewById(R.id.txtStatus);
            int expected = colours[i] == null ? main.getColor(R.color.textPrimary) : Color.parseColor(colours[i]);
            assertEquals(statuses[i], expected, status.getCurrentTextColor());

            // the arguments OrderHistoryFragment gives the order screen
            Fragment fragment = new OrderHistoryItemFragment();
            Bundle args = new Bundle();
            ArrayList<OrderHistoryItemModel> items = new ArrayList<>();
            items.add(new OrderHistoryItemModel("Seat Cover", "", "1"));   // no image
            args.putSerializable("item", items);
            args.putSerializable("total", "100");
            args.putSerializable("orderId", "9");
            args.putSerializable("status", statuses[i]);
            fragment.setArguments(args);
            // commitNow creates the view synchronously, so it can be inspected on the next line.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
            assertEquals(statuses[i], cancelShown[i], fragment.getView().findViewById(R.id.btnCancelOrder).getVisibility());
            ListView lines = fragment.getView().findViewById(R.id.lvOrderHistoryItem);
            ImageView image = lines.getAdapter().getView(0, null, lines).findViewById(R.id.imgProduct);
            // An empty image string leaves the no-image placeholder on the line.
            assertEquals(R.drawable.no_image_available, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
