/*
 * Tests the account flows reached from MainActivity's drawer and from a product's detail screen.
 * These are login with its field checks and server errors, what a login stores, returning to the
 * product that asked for it, registration, the forgot-password screen and the profile editor with
 * its place pickers. Each flow fills EditTexts, clicks the submit button and waits for a toast, a
 * fragment swap or the activity finishing, since answers arrive asynchronously on the main looper.
 * Results are checked against shared preferences and MainActivity.cart_count. For the profile, the
 * saved record is read back from the stub server.
 */
package com.evlator.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evlator.Activity.EditProfileActivity;
import com.evlator.Activity.ForgetPassword;
import com.evlator.Activity.MainActivity;
import com.evlator.AppTestSupport;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.WSConstant;
import com.evlator.Model.DataModel;
import com.evlator.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestSupport {

    /** MainActivity with LoginFragment opened from the drawer's last entry (Login). */
    private static MainActivity openLogin() {
        MainActivity main = startMain();
        ListView lv = main.findViewById(R.id.left_drawer);
        // Index 6 is the drawer's last entry, which reads Login while logged out.
        tap(lv, 6);
        waitFor(() -> content(main) instanceof LoginFragment);
        return main;
    }

    /** Fills the fields of the given ids in the shown content (or the activity) and clicks the button. */
    private static void fill(AppCompatActivity activity, int button, Object... idsAndTexts) {
        // idsAndTexts alternates an Integer view id with its String text, so an odd count reads
        // past the end. With no pairs only the button is clicked, which the empty-field checks
        // rely on.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        activity.findViewById(button).performClick();
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so the wait ends at the first later toast with this
        // exact text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks a name in the open country/state/city picker (the stubs' list dialog). */
    private static void pick(EditProfileActivity profile, String name) {
        // The picker is a DialogFragment, which appears asynchronously; the first one found is
        // used.
        waitFor(() -> profile.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment));
        DialogFragment picker = (DialogFragment) profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        ListView lv = ((AlertDialog) picker.getDialog()).getListView();
        int i = 0;
        while (!lv.getAdapter().getItem(i).equals(name)) i++;
        tap(lv, i);
        // Picking dismisses the dialog, and an empty fragment list shows it is gone before the
        // next field is clicked.
        waitFor(() -> profile.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsServerMessage() {
        MainActivity main = openLogin();
        // The toasts are read without waiting, so the username and password checks run locally,
        // one field at a time, before any request.
        fill(main, R.id.btnLogin);
        assertEquals("Enter Username...", ShadowToast.getTextOfLatestToast());
        fill(main, R.id.btnLogin, R.id.edtUsername, "demo");
        assertEquals("Enter Password...", ShadowToast.getTextOfLatestToast());
        fill(main, R.id.btnLogin, R.id.edtPassword, "wrong");
        // A wrong password reaches the server, whose message comes back as a toast while IsLogin
        // stays false.
        waitForToast("Invalid username or password");
        assertFalse(PreferenceHelper.getBooleanValue(main, "IsLogin", false));
    }

    @Test
    public void loginStoresUserFetchesCartCountAndOpensMain() throws Exception {
        // One cart item is stored for user 1 and cart_count is zeroed, so a count of 1 can only
        // come from the fetch that login makes.
        post(WSConstant.AddToCartProduct, "user_id", "1", "product_id", "101", "qty", "1");
        MainActivity.cart_count = 0;
        MainActivity main = openLogin();
        fill(main, R.id.btnLogin, R.id.edtUsername, "demo", R.id.edtPassword, "demo123");
        // A plain login finishes this MainActivity and starts a new one; Phone is copied from the
        // server's user record.
        waitFor(main::isFinishing);

        assertTrue(PreferenceHelper.getBooleanValue(main, "IsLogin", false));
        assertEquals("1", PreferenceHelper.getValue(main, "UserId", ""));
        assertEquals("demo", PreferenceHelper.getValue(main, "UserName", ""));
        assertEquals("9876543210", PreferenceHelper.getValue(main, "Phone", ""));
        assertEquals(1, MainActivity.cart_count);
        MainActivity again = next(main, MainActivity.class);
        assertEquals("1", ((TextView) again.findViewById(R.id.txtCartCount)).getText().toString());
    }

    /** Home, a product's detail, Add to Cart while logged out, OK: the LoginFragment it opens. */
    private static MainActivity loginFromProduct() {
        MainActivity main = startMain();
        // Category 0, then product 1 of its list; the detail screen asks for login on Add to Cart
        // while logged out.
        row(main.findViewById(R.id.rvCategory), 0).findViewById(R.id.ll).performClick();
        waitFor(() -> content(main) instanceof ProductFragment && ProductFragment.rvProducts.getAdapter() != null);
        row(ProductFragment.rvProducts, 1).findViewById(R.id.rl).performClick();
        waitFor(() -> content(main) instanceof ProductDetailFragment);
        SystemClock.sleep(2500); // past the detail screen's 2 s double-click guard
        main.findViewById(R.id.btnAddToCart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> content(main) instanceof LoginFragment);
        return main;
    }

    @Test
    public void loginFromProductReturnsToThatProduct() {
        MainActivity main = loginFromProduct();
        assertEquals("ProductDetailFragment", content(main).getArguments().getString("redirectFlag"));

        fill(main, R.id.btnLogin, R.id.edtUsername, "demo", R.id.edtPassword, "demo123");
        // With that flag the login returns to the product detail instead of restarting
        // MainActivity, so the activity keeps running.
        waitFor(() -> content(main) instanceof ProductDetailFragment);
        assertEquals(" Wall Charger 15A", ((TextView) main.findViewById(R.id.txtProductName)).getText().toString());
        ListView drawer = main.findViewById(R.id.left_drawer);
        assertEquals("Logout", ((DataModel) drawer.getItemAtPosition(6)).name);
        assertFalse(main.isFinishing());
    }

    /** Back pressed while the server's answer is on its way: the answer comes to a screen already left. */
    @Test
    public void answersAfterBackDoNotCrash() {
        MainActivity main = loginFromProduct();
        fill(main, R.id.btnLogin, R.id.edtUsername, "demo", R.id.edtPassword, "demo123");
        // Popping right after the click leaves the login request in flight while the product
        // screen is shown again.
        main.getSupportFragmentManager().popBackStackImmediate();
        Fragment product = content(main);
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The answer still takes effect: the drawer switches to Logout, and the fragment on screen
        // stays the same one.
        waitFor(() -> "Logout".equals(((DataModel) drawer.getItemAtPosition(6)).name));
        main.getSupportFragmentManager().executePendingTransactions();
        assertSame(product, content(main));

        // Clearing IsLogin makes entry 6 read Login again for the new MainActivity.
        PreferenceHelper.setBooleanValue(main, "IsLogin", false);
        MainActivity home = openLogin();
        home.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> content(home) instanceof RegisterFragment);
        fill(home, R.id.btnRegister, R.id.edtUsername, "asha", R.id.edtEmail, "asha@example.com",
                R.id.edtMobileNumber, "9000000001", R.id.edtPassword, "secret1", R.id.edtConfirmPassword, "secret1");
        // Registration answered after back still shows its toast and leaves LoginFragment in
        // front.
        home.getSupportFragmentManager().popBackStackImmediate();
        waitForToast("Registration successful");
        assertTrue(content(home) instanceof LoginFragment);

        fill(home, R.id.btnLogin, R.id.edtUsername, "asha", R.id.edtPassword, "secret1");
        // A plain login answered after back still finishes the activity and starts MainActivity.
        home.getSupportFragmentManager().popBackStackImmediate();
        waitFor(home::isFinishing);
        next(home, MainActivity.class);
    }

    @Test
    public void registerChecksFieldsThenCreatesAccountThatLogsIn() {
        MainActivity main = openLogin();
        main.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> content(main) instanceof RegisterFragment);
        // With only the username set, the email check fails next and its toast appears without any
        // request.
        fill(main, R.id.btnRegister, R.id.edtUsername, "asha");
        assertEquals("Enter Email...", ShadowToast.getTextOfLatestToast());
        // Mismatched passwords are caught locally before anything is sent.
        fill(main, R.id.btnRegister, R.id.edtEmail, "asha@example.com", R.id.edtMobileNumber, "9000000001",
                R.id.edtPassword, "secret1", R.id.edtConfirmPassword, "secret2");
        assertEquals("Password and Confirm Password do not match...", ShadowToast.getTextOfLatestToast());
        // Only the confirm field changes; the other fields keep the text from the earlier fill.
        fill(main, R.id.btnRegister, R.id.edtConfirmPassword, "secret1");
        waitForToast("Registration successful");
        waitFor(() -> content(main) instanceof LoginFragment);

        // The new account logs in like the demo one, and its name and phone are stored from the
        // server's answer.
        fill(main, R.id.btnLogin, R.id.edtUsername, "asha", R.id.edtPassword, "secret1");
        waitFor(main::isFinishing);
        assertEquals("asha", PreferenceHelper.getValue(main, "UserName", ""));
        assertEquals("9000000001", PreferenceHelper.getValue(main, "Phone", ""));
    }

    @Test
    public void forgotPasswordShowsServerAnswer() {
        MainActivity main = openLogin();
        // txtForgetPassword reacts to a touch down rather than a click, so a raw ACTION_DOWN event
        // is dispatched.
        main.findViewById(R.id.txtForgetPassword).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ForgetPassword forget = next(main, ForgetPassword.class);
        fill(forget, R.id.btnSubmit);
        assertEquals("Enter Email or Username...", ShadowToast.getTextOfLatestToast());
        // The field takes an email or a username; the server answers both a match and an unknown
        // account with a toast.
        fill(forget, R.id.btnSubmit, R.id.edtEmail, "demo");
        waitForToast("Password reset link sent to demo@example.com");
        fill(forget, R.id.btnSubmit, R.id.edtEmail, "nobody@example.com");
        waitForToast("No account found for nobody@example.com");
    }

    @Test
    public void profileLoadsPicksPlacesAndSaves() throws Exception {
        loginAsDemo();
        MainActivity main = startMain();
        ListView lv = main.findViewById(R.id.left_drawer);
        // Entry 5 opens the profile editor as a separate activity; the user is logged in through
        // loginAsDemo.
        tap(lv, 5);
        EditProfileActivity profile = next(main, EditProfileActivity.class);
        EditText name = profile.findViewById(R.id.edtUsername);
        // The fields are filled from the server after start, so the test waits for the name before
        // reading city and zip.
        waitFor(() -> name.getText().toString().equals("Demo User"));
        assertEquals("Ahmedabad", ((EditText) profile.findViewById(R.id.city)).getText().toString());
        assertEquals("380009", ((EditText) profile.findViewById(R.id.zip)).getText().toString());

        profile.findViewById(R.id.country).performClick();
        pick(profile, "United States");
        profile.findViewById(R.id.state).performClick();
        pick(profile, "Texas");
        profile.findViewById(R.id.country).performClick();
        pick(profile, "India");   // another country takes the state and city back
        assertEquals("", ((EditText) profile.findViewById(R.id.state)).getText().toString());
        assertEquals("", ((EditText) profile.findViewById(R.id.city)).getText().toString());
        assertEquals(0, EditProfileActivity.stateID);   // the city field asks for a state first
        profile.findViewById(R.id.state).performClick();
        pick(profile, "Maharashtra");
        profile.findViewById(R.id.city).performClick();
        pick(profile, "Pune");
        // Only name and zip are typed; country, state and city come from the picks above.
        fill(profile, R.id.btnSave, R.id.edtUsername, "Demo Two", R.id.zip, "411001");
        waitForToast("Profile updated");

        // Reading the record back with GetUserData confirms what the save stored, not only the
        // toast.
        JSONObject saved = post(WSConstant.GetUserData, "user_id", "1").getJSONObject("data");
        assertEquals("Demo Two", saved.getString("name"));
        assertEquals("India/Maharashtra/Pune/411001",
                saved.getString("country") + "/" + saved.getString("state") + "/" + saved.getString("city") + "/" + saved.getString("postcode"));
    }
}
