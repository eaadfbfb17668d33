/*
 * Robolectric tests of the main screen. Each test starts MainActivity against the shared stub shop
 * server and waits for its category data. It then drives the home screen, a category's product
 * list, the toolbar search and the navigation drawer. It checks either which fragment lands in
 * content_frame or which intent the activity starts next. Row texts are read by binding rows
 * through each RecyclerView's adapter, and the drawer is opened before an entry is tapped.
 * MainActivity.cart_count and ProductFragment.rvProducts are statics that the tests read or set
 * directly, so their values carry over between screens.
 */
package com.evlator.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlator.AppTestSupport;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Fragment.HomeFragment;
import com.evlator.Fragment.LoginFragment;
import com.evlator.Fragment.OrderHistoryFragment;
import com.evlator.Fragment.PolicyFragment;
import com.evlator.Fragment.ProductFragment;
import com.evlator.Model.DataModel;
import com.evlator.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainActivityTest extends AppTestSupport {

    /** The texts of one view in each row of a RecyclerView, from holders bound by its adapter. */
    private static List<String> rows(RecyclerView rv, int textId) {
        List<String> texts = new ArrayList<>();
        // Loops over the adapter's item count, not the RecyclerView's children, so rows
        // Robolectric never laid out are still read; each row is a fresh holder bound by row().
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            texts.add(text(row(rv, i), textId));
        }
        return texts;
    }

    /**
     * Opens the drawer without animation so the tap lands at once; position is the entry's index,
     * e.g. 2 for order history and 6 for the Login/Logout entry in these tests.
     */
    private static void drawer(MainActivity main, int position) {
        ListView lv = main.findViewById(R.id.left_drawer);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(lv, false);
        tap(lv, position);
    }

    private static String lastDrawerItem(MainActivity main) {
        ListView lv = main.findViewById(R.id.left_drawer);
        // The last entry's name follows login state: "Login" when logged out, "Logout" after
        // loginAsDemo.
        return ((DataModel) lv.getItemAtPosition(lv.getCount() - 1)).name;
    }

    private static List<String> products() {
        // rvProducts is static and gets its adapter only after the product fragment has loaded its
        // list, so reading rows before this wait could hit a null adapter.
        waitFor(() -> ProductFragment.rvProducts.getAdapter() != null);
        return rows(ProductFragment.rvProducts, R.id.txtProductName);
    }

    @Test
    public void homeShowsBannersCategoriesAndCartCount() {
        MainActivity main = startMain();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vpSlider)).getAdapter().getCount());
        assertEquals(Arrays.asList("Chargers", "Batteries", "Accessories", "Lighting"),
                rows(main.findViewById(R.id.rvCategory), R.id.txtCategoryName));
        assertEquals("Login", lastDrawerItem(main));

        // cart_count is a static that setCartCount copies into txtCartCount, so the badge shows
        // whatever was set last, here 3.
        MainActivity.cart_count = 3;
        MainActivity.setCartCount(main);
        assertEquals("3", ((TextView) main.findViewById(R.id.txtCartCount)).getText().toString());
        main.findViewById(R.id.rlCart).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingCategoryListsItsProductsAndBackReturnsHome() {
        MainActivity main = startMain();
        RecyclerView rv = main.findViewById(R.id.rvCategory);
        // Index 1 is the second category, "Batteries"; the click goes to the row's inner ll view,
        // which carries the handler.
        row(rv, 1).findViewById(R.id.ll).performClick();
        waitFor(() -> content(main) instanceof ProductFragment);
        assertEquals(Arrays.asList("Battery Pack 48V", "Battery Cell 3.7V"), products());

        // Back pops the product fragment, and HomeFragment returns asynchronously, so the test
        // waits for it.
        main.onBackPressed();
        waitFor(() -> content(main) instanceof HomeFragment);
    }

    @Test
    public void searchBoxFiltersCategoriesAndSubmitSearchesProducts() {
        MainActivity main = startMain();
        RecyclerView rv = main.findViewById(R.id.rvCategory);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // Submit false only filters the list. Upper-case "AT" matches just "Batteries", which
        // holds "at", so the match ignores case. Filtering is asynchronous, hence the wait on the
        // item count.
        search.setQuery("AT", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Batteries"), rows(rv, R.id.txtCategoryName));
        search.setQuery("", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        // Filters again so that the null filter below has a narrowed list to widen back to four.
        search.setQuery("AT", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        ((Filterable) rv.getAdapter()).getFilter().filter(null);   // no query: every category
        waitFor(() -> rv.getAdapter().getItemCount() == 4);

        // Submit true searches products instead of filtering categories, swapping content_frame to
        // ProductFragment with the two matching chargers.
        search.setQuery("charger", true);
        waitFor(() -> content(main) instanceof ProductFragment);
        assertEquals(Arrays.asList("Portable Charger 6A", "Wall Charger 15A"), products());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity main = startMain();
        // Entries 2 and 0 swap fragments, while entries 1, 3 and 5 start intents that the activity
        // shadow records for the asserts.
        drawer(main, 2);
        waitFor(() -> content(main) instanceof OrderHistoryFragment);
        drawer(main, 0);
        waitFor(() -> content(main) instanceof HomeFragment);

        drawer(main, 1);
        assertEquals(CartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer(main, 3);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent's data is "mailto:" plus the contact_email string resource.
        assertEquals("mailto:" + main.getString(R.string.contact_email), mail.getDataString());
        drawer(main, 5);
        assertEquals(EditProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Entry 4 shows the policy text; its back button starts MainActivity again instead of
        // popping, as next() checks.
        drawer(main, 4);
        waitFor(() -> content(main) instanceof PolicyFragment);
        ArrayList<View> policy = new ArrayList<>();
        content(main).getView().findViewsWithText(policy, main.getString(R.string.policy_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, policy.size());
        content(main).getView().findViewById(R.id.btnBack).performClick();
        next(main, MainActivity.class);

        drawer(main, 6);
        waitFor(() -> content(main) instanceof LoginFragment);
        // A login opened from the drawer carries redirectFlag "Normal" in its arguments.
        assertEquals("Normal", content(main).getArguments().getString("redirectFlag"));
    }

    @Test
    public void logoutClearsLoginAndShowsLogin() {
        // Login state and cart_count are set before startMain, so the activity reads them when it
        // builds the drawer and the badge.
        loginAsDemo();
        MainActivity.cart_count = 2;
        MainActivity main = startMain();
        assertEquals("2", ((TextView) main.findViewById(R.id.txtCartCount)).getText().toString());
        assertEquals("Logout", lastDrawerItem(main));

        drawer(main, 6);
        // The defaults (true, "x") differ from the expected values, so these asserts pass only if
        // logout wrote false and empty strings.
        assertFalse(PreferenceHelper.getBooleanValue(main, "IsLogin", true));
        assertEquals("", PreferenceHelper.getValue(main, "UserId", "x"));
        assertEquals("", PreferenceHelper.getValue(main, "UserName", "x"));
        assertEquals("0", ((TextView) main.findViewById(R.id.txtCartCount)).getText().toString());
        assertEquals("Login", lastDrawerItem(main));
    }
}
