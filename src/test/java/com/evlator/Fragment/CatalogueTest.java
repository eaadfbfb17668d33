/*
 * Drives the catalogue on a running MainActivity: from the home category grid into a
 * ProductFragment list, then into a ProductDetailFragment, and on to the cart or the order address
 * screen. The helpers build on each other. openCategory sets the main field and waits on the
 * static ProductFragment.rvProducts, and openProduct and filter rely on both, so they only work
 * after it. The saved Model/Brand preferences are what setProducts reads, which is why a filter
 * chosen in the dialog survives a reload of the list. cart() reads the stored cart back from the
 * service so a test can check what a tap saved.
 */
package com.evlator.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlator.Activity.CartActivity;
import com.evlator.Activity.MainActivity;
import com.evlator.Activity.SetOrderAddressActivity;
import com.evlator.AppTestSupport;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.WSConstant;
import com.evlator.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CatalogueTest extends AppTestSupport {

    /**
     * Set by openCategory. openProduct and the tests read it, so openProduct works only once a
     * category has been opened.
     */
    private MainActivity main;

    /** The product names the list shows (none when the list is hidden). */
    private static List<String> names() {
        // A hidden list contributes nothing, so a list with no match joins to "" in the tests'
        // comparisons.
        List<String> names = new ArrayList<>();
        RecyclerView rv = ProductFragment.rvProducts;
        // Visibility is tested on every pass, and the loop reads row views through the adapter
        // count only while the list is shown.
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getAdapter().getItemCount(); i++) {
            names.add(text(row(rv, i), R.id.txtProductName));
        }
        return names;
    }

    /** Home screen, tap the category at this position of the grid, wait for its products. */
    private ProductFragment openCategory(int position) {
        main = startMain();
        row(main.findViewById(R.id.rvCategory), position).findViewById(R.id.ll).performClick();
        // The static rvProducts can still point at an earlier fragment's RecyclerView, so the last
        // check ties it to the view now shown before anyone reads rows from it.
        waitFor(() -> content(main) instanceof ProductFragment && ProductFragment.rvProducts.getAdapter() != null
                && ProductFragment.rvProducts == content(main).getView().findViewById(R.id.rvProducts));
        return (ProductFragment) content(main);
    }

    /** Taps the product at this position and waits for its detail screen. */
    private View openProduct(int position) {
        row(ProductFragment.rvProducts, position).findViewById(R.id.rl).performClick();
        waitFor(() -> content(main) instanceof ProductDetailFragment && content(main).getView() != null);
        // Add to Cart ignores taps within 2 s of the last one (the first counts from clock 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return content(main).getView();
    }

    /**
     * Idling lets the spinner's selection listener run before the next spinner is set, so a later
     * spinner's items reflect this choice (four models once Voltra Motors is picked).
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the filter dialog and picks company, model and brand by position (selection order matters). */
    private Dialog filter(ProductFragment list, int company, int model, int brand) {
        list.getView().findViewById(R.id.llFilter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Lets pending main-thread work for the freshly shown dialog run before any spinner is
        // changed.
        shadowOf(Looper.getMainLooper()).idle();
        select(dialog.findViewById(R.id.spnCompany), company);
        select(dialog.findViewById(R.id.spnModel), model);
        select(dialog.findViewById(R.id.spnBrand), brand);
        return dialog;
    }

    private static JSONObject cart() throws Exception {
        // User 1 is the account loginAsDemo signs in as; the push test shows this when it reads
        // the token for id 1 after a demo login.
        return post(WSConstant.GetCartProduct, "user_id", "1").getJSONObject("data").getJSONObject("cart");
    }

    @Test
    public void categoryListsProductsAndSearchFiltersThem() {
        ProductFragment list = openCategory(0);
        assertEquals(Arrays.asList("Portable Charger 6A", "Wall Charger 15A"), names());
        View offer = row(ProductFragment.rvProducts, 0), plain = row(ProductFragment.rvProducts, 1);
        // The offer row shows the offer price, with the regular price struck through: (5000 -
        // 4500) / 5000 gives the "10% off" label.
        assertEquals("₹ 4500 /pcs", text(offer, R.id.txtProductPrice));
        TextView regular = offer.findViewById(R.id.txtRegularProductPrice);
        assertEquals("₹ 5000", regular.getText().toString());
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("SparkLine", text(offer, R.id.txtProductBrand));
        assertEquals("10% off", text(offer, R.id.txtPercentageOff));
        TableLayout tiers = offer.findViewById(R.id.table_main);
        // Three rows in the tier table; the value checked sits in row 1, column 1.
        assertEquals(3, tiers.getChildCount());
        assertEquals("4300", ((TextView) ((TableRow) tiers.getChildAt(1)).getChildAt(1)).getText().toString());
        // A product without an offer hides both the struck price and the percentage.
        assertEquals(View.GONE, plain.findViewById(R.id.txtRegularProductPrice).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.txtPercentageOff).getVisibility());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // a row bound before the search is bound again to what then stands at its position
        RecyclerView.Adapter adapter = ProductFragment.rvProducts.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(ProductFragment.rvProducts, 0);
        adapter.bindViewHolder(holder, 0);
        search.setQuery("wall", false);
        waitFor(() -> names().equals(Arrays.asList("Wall Charger 15A")));
        // Position 0 now holds Wall Charger, which has no tiers. Zero rows prove that rebinding
        // clears the old table instead of adding to it.
        adapter.bindViewHolder(holder, 0);
        assertEquals(0, ((TableLayout) holder.itemView.findViewById(R.id.table_main)).getChildCount());
        ((Filterable) adapter).getFilter().filter(null);   // no query: every product
        waitFor(() -> names().size() == 2);
        // Back on Portable Charger, the regular price becomes visible again, so binding sets
        // visibility both ways.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.txtRegularProductPrice).getVisibility());
        // No product matches, so the list is hidden and the reset button is shown instead.
        search.setQuery("scooter", false);
        waitFor(() -> ProductFragment.btnReset.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ProductFragment.rvProducts.getVisibility());
        ProductFragment.btnReset.performClick();
        // The reset takes effect at once, with no wait, and brings back both products.
        assertEquals(2, names().size());

        list.getView().findViewById(R.id.llVoiceSearch).performClick();
        // The voice button launches speech recognition for a result, not a plain activity.
        Intent listen = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // Two candidates are returned, but only the first ("portable") is applied, which leaves
        // just Portable Charger 6A.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("portable", "wall")));
        shadowOf(main).receiveResult(listen, Activity.RESULT_OK, heard);
        waitFor(() -> names().equals(Arrays.asList("Portable Charger 6A")));
    }

    @Test
    public void filterDialogNarrowsAndResetsTheList() {
        ProductFragment list = openCategory(0);
        Dialog dialog = filter(list, 1, 2, 0);   // Voltra Motors, Volt S2, All Brands
        Spinner company = dialog.findViewById(R.id.spnCompany), brand = dialog.findViewById(R.id.spnBrand);
        assertEquals("Voltra Motors", company.getSelectedItem());
        // The model spinner was refilled for the chosen company and now holds four entries.
        assertEquals(4, ((Spinner) dialog.findViewById(R.id.spnModel)).getCount());
        assertEquals(Arrays.asList("All Brands", "Ampere Works", "SparkLine", "Kinetix"),
                Arrays.asList(brand.getItemAtPosition(0), brand.getItemAtPosition(1), brand.getItemAtPosition(2), brand.getItemAtPosition(3)));
        // Applying Volt S2 with All Brands leaves only the product sold for that model.
        dialog.findViewById(R.id.btnSet).performClick();
        assertEquals(Arrays.asList("Portable Charger 6A"), names());

        // the choice is kept: back from a product, the reloaded list is filtered again
        openProduct(0);
        // popBackStack is asynchronous, so the wait below repeats openCategory's checks against
        // the recreated list.
        main.getSupportFragmentManager().popBackStack();
        waitFor(() -> content(main) instanceof ProductFragment && content(main).getView() != null
                && ProductFragment.rvProducts == content(main).getView().findViewById(R.id.rvProducts)
                && ProductFragment.rvProducts.getAdapter() != null);
        assertEquals(Arrays.asList("Portable Charger 6A"), names());

        // Reset in the dialog clears the saved choice, and both products return.
        filter((ProductFragment) content(main), 1, 2, 0).findViewById(R.id.btnReset).performClick();
        assertEquals(2, names().size());
    }

    @Test
    public void filterDoesNothingUntilTheProductsArrive() {
        main = startMain();
        row(main.findViewById(R.id.rvCategory), 0).findViewById(R.id.ll).performClick();
        // Runs the fragment transaction now, so the list's view exists while its products are
        // still loading.
        main.getSupportFragmentManager().executePendingTransactions();
        View filter = content(main).getView().findViewById(R.id.llFilter);
        Dialog before = ShadowDialog.getLatestDialog();
        filter.performClick();
        // Before the products arrive the filter tap opens no dialog, so the latest dialog is still
        // the earlier one.
        assertSame(before, ShadowDialog.getLatestDialog());
        waitFor(() -> ProductFragment.rvProducts.getAdapter() != null);
        filter.performClick();
        // Once the adapter is set, the same tap opens the dialog with three company entries.
        assertEquals(3, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spnCompany)).getCount());
    }

    @Test
    public void setProductsAppliesSavedModelAndBrand() {
        ProductFragment list = openCategory(0);
        // Saved names match regardless of case ("volt s1", "AMPERE WORKS"), and a model and a
        // brand must both match: Gati One with SparkLine leaves nothing.
        String[][] cases = {   // ModelName, BrandName, expected
                {"volt s1", "", "Portable Charger 6A"},
                {"", "AMPERE WORKS", "Wall Charger 15A"},
                {"Gati One", "Ampere Works", "Wall Charger 15A"},
                {"Gati One", "SparkLine", ""},
                {"", "", "Portable Charger 6A,Wall Charger 15A"}};
        for (String[] c : cases) {
            // Each int flag is 1 when a name is saved and 0 otherwise, mirroring what the dialog
            // stores.
            PreferenceHelper.setIntValue(context, "Model", c[0].isEmpty() ? 0 : 1);
            PreferenceHelper.setValue(context, "ModelName", c[0]);
            PreferenceHelper.setIntValue(context, "Brand", c[1].isEmpty() ? 0 : 1);
            PreferenceHelper.setValue(context, "BrandName", c[1]);
            // Called directly, without the dialog, so only the saved preferences drive the result.
            list.setProducts();
            assertEquals(Arrays.toString(c), c[2], String.join(",", names()));
            // Even when the saved filter matches nothing, this path keeps the reset button hidden.
            assertEquals(View.GONE, ProductFragment.btnReset.getVisibility());
        }
    }

    @Test
    public void setFiltersOnTheSpinnersChoices() {
        // Battery Pack 48V (Volt S2, Volt X, Gati Pro; Kinetix), Battery Cell 3.7V (no models; Kinetix);
        // {company, model, brand} positions, the 4th case switching company away from a saved Volt X
        ProductFragment list = openCategory(1);
        int[][] cases = {{0, 0, 0}, {0, 0, 3}, {1, 3, 0}, {2, 2, 3}, {0, 0, 2}, {1, 1, 3}};
        String[] expected = {"Battery Pack 48V,Battery Cell 3.7V", "Battery Pack 48V,Battery Cell 3.7V",
                "Battery Pack 48V", "Battery Pack 48V", "", ""};
        for (int i = 0; i < cases.length; i++) {
            // Each case goes through the dialog and Set, so the new choice overwrites the previous
            // case's saved one.
            filter(list, cases[i][0], cases[i][1], cases[i][2]).findViewById(R.id.btnSet).performClick();
            assertEquals(Arrays.toString(cases[i]), expected[i], String.join(",", names()));
        }
        // Unlike the setProducts path, an empty result reached through the dialog does show reset.
        assertEquals(View.VISIBLE, ProductFragment.btnReset.getVisibility());
        ProductFragment.btnReset.performClick();
        assertEquals(2, names().size());
    }

    @Test
    public void productDetailShowsTheProduct() {
        openCategory(0);
        View detail = openProduct(0);
        // The detail screen puts a leading space on its values and prints prices with one decimal,
        // unlike the list's "₹ 4500".
        assertEquals(" Portable Charger 6A", text(detail, R.id.txtProductName));
        TextView regular = detail.findViewById(R.id.txtProductRegularPrice);
        assertEquals(" ₹ 5000.0", regular.getText().toString());
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(" ₹ 4500.0", text(detail, R.id.txtProductOfferPrice));
        assertEquals("Compact 6A charger for home sockets, with overheat cut-off.", text(detail, R.id.txtProductDetails).trim());
        TableLayout tiers = detail.findViewById(R.id.tl);
        assertEquals(3, tiers.getChildCount());
        assertEquals("50", ((TextView) ((TableRow) tiers.getChildAt(2)).getChildAt(0)).getText().toString());
        ImageView image = detail.findViewById(R.id.imgProductImage);
        // The image starts as the placeholder and is replaced once loading completes.
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.no_image_available);
    }

    @Test
    public void quantityNeverGoesBelowTheMinimum() {
        openCategory(1);
        View detail = openProduct(0);   // Battery Pack 48V, minimum 2
        assertEquals("2", text(detail, R.id.edtQuantity));
        // At the minimum, decrease only shows the toast and leaves the quantity unchanged.
        detail.findViewById(R.id.decrease).performClick();
        assertEquals("Required minimum quantity: 2", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(detail, R.id.edtQuantity));
        detail.findViewById(R.id.increase).performClick();
        detail.findViewById(R.id.increase).performClick();
        detail.findViewById(R.id.decrease).performClick();
        // The quantity goes 2 → 3 → 4 → 3, so decrease works above the minimum.
        assertEquals("3", text(detail, R.id.edtQuantity));
    }

    @Test
    public void addToCartLoggedInStoresTheLineAtItsTierPrice() throws Exception {
        loginAsDemo();
        openCategory(1);
        View detail = openProduct(0);   // Battery Pack 48V: 23750, from 3 pieces 23000
        // The quantity goes from the minimum 2 to 3, which reaches the 23000 tier: 3 × 23000 =
        // 69000.
        detail.findViewById(R.id.increase).performClick();
        detail.findViewById(R.id.btnAddToCart).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        CartActivity cart = next(main, CartActivity.class);
        waitFor(() -> CartActivity.lvCart.getAdapter() != null && CartActivity.lvCart.getAdapter().getCount() == 1);
        View line = CartActivity.lvCart.getAdapter().getView(0, null, CartActivity.lvCart);
        assertEquals("Quantity: 3", text(line, R.id.txtProductQuantity));
        assertEquals("Price: ₹ 69000", text(line, R.id.txtProductTotal));
        // The service stored product 201 with the chosen quantity, not the minimum.
        assertEquals("3", cart().getJSONObject("201").getString("quantity"));
        assertEquals("Total: ₹ 69000.0", text(cart.getWindow().getDecorView(), R.id.txtTotal));
    }

    @Test
    public void addToCartAndBuyNowAnsweredAfterBackStillOpenTheirScreens() {
        loginAsDemo();
        openCategory(0);
        openProduct(1).findViewById(R.id.btnAddToCart).performClick();
        main.getSupportFragmentManager().popBackStackImmediate();   // Back before the answer
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(CartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The list is recreated after Back, and openProduct reads its rows, so this wait must come
        // first.
        waitFor(() -> ProductFragment.rvProducts.getAdapter() != null);   // the list, reloaded
        openProduct(1).findViewById(R.id.btnBuyNow).performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SetOrderAddressActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addToCartLoggedOutLogsInAndReturnsToTheProduct() {
        openCategory(0);
        openProduct(1).findViewById(R.id.btnAddToCart).performClick();
        // Logged out, Add to Cart asks the user to log in instead of calling the service.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Press OK to Login", text(ask.getWindow().getDecorView(), android.R.id.message));
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> content(main) instanceof LoginFragment && content(main).getView() != null);

        View login = content(main).getView();
        ((TextView) login.findViewById(R.id.edtUsername)).setText("demo");
        ((TextView) login.findViewById(R.id.edtPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        // After login the app returns to the same product (position 1, Wall Charger) rather than
        // the home screen.
        waitFor(() -> content(main) instanceof ProductDetailFragment && content(main).getView() != null);
        assertEquals(" Wall Charger 15A", text(content(main).getView(), R.id.txtProductName));
        assertTrue(PreferenceHelper.getBooleanValue(context, "IsLogin", false));
    }

    @Test
    public void buyNowStoresTheLineAndOpensAddresses() throws Exception {
        loginAsDemo();
        openCategory(0);
        openProduct(1).findViewById(R.id.btnBuyNow).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, SetOrderAddressActivity.class);
        // Buy Now stores the product at the quantity shown, 1 here, before opening addresses.
        assertEquals("1", cart().getJSONObject("102").getString("quantity"));
    }
}
