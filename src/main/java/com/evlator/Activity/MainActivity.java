/*
 * Sets up the toolbar with its drawer toggle and cart badge, fills the drawer, and shows
 * HomeFragment on a fresh start. A drawer tap goes through selectItem, whose position numbers must
 * match the order of the array built in setDrawer. Some positions swap a fragment into
 * content_frame with a back-stack entry; others start an activity or a mail app. The login flag in
 * PreferenceHelper decides both the label of the last item and what a tap on it does, and logging
 * out clears the stored user and the static cart count.
 */
package com.evlator.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evlator.Adapter.DrawerItemCustomAdapter;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Fragment.HomeFragment;
import com.evlator.Fragment.LoginFragment;
import com.evlator.Fragment.OrderHistoryFragment;
import com.evlator.Fragment.PolicyFragment;
import com.evlator.Model.DataModel;
import com.evlator.R;

/**
 * The main screen: a toolbar with the cart count, the navigation drawer and content_frame, which
 * starts with HomeFragment and which every other fragment replaces.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Number of lines in the user's cart. Static, so any screen can set it and then show it with
     * setCartCount.
     */
    public static int cart_count = 0;
    /**
     * Static and reassigned in each onCreate, so it points at the badge of the most recently
     * created main screen; setCartCount writes there.
     */
    static TextView txtCartCount;

    DrawerLayout drawerLayout;
    ListView lvDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Makes the toolbar icon match whether the drawer is currently open.
        toggle.syncState();

        txtCartCount = findViewById(R.id.txtCartCount);
        setCartCount(this);
        findViewById(R.id.rlCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CartActivity.class));
            }
        });

        lvDrawer = findViewById(R.id.left_drawer);
        setDrawer();
        lvDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectItem(position);
            }
        });

        // After recreation the fragment manager restores content_frame itself; replacing it here
        // would throw away the restored fragment and load the home screen again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFragment()).commit();
        }
    }

    /**
     * Shows cart_count on the toolbar of the latest main screen.
     */
    public static void setCartCount(Context context) {
        // Null until a main screen has been created; the context argument is not used.
        if (txtCartCount != null) {
            txtCartCount.setText(String.valueOf(cart_count));
        }
    }

    /**
     * The drawer's items, the last one Login or Logout by the login state.
     */
    private void setDrawer() {
        // Built from the login flag at call time, so setDrawer must run again after a login or
        // logout to change the last label.
        DataModel[] drawerItem = {
                new DataModel(R.drawable.ic_home, "Home"),
                new DataModel(R.drawable.ic_cart, "Purchase This"),
                new DataModel(R.drawable.ic_order_history, "Order History"),
                new DataModel(R.drawable.ic_contacts, "Contact Us"),
                new DataModel(R.drawable.ic_order_history, "Privacy Policy"),
                new DataModel(R.drawable.ic_order_history, "Profile"),
                PreferenceHelper.getBooleanValue(this, "IsLogin", false)
                        ? new DataModel(R.drawable.ic_logout, "Logout") : new DataModel(R.drawable.ic_login, "Login")};
        lvDrawer.setAdapter(new DrawerItemCustomAdapter(this, R.layout.list_view_item_row, drawerItem));
    }

    private void selectItem(int position) {
        Fragment fragment = null;
        // Position 6, the last item, falls to default.
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                startActivity(new Intent(this, CartActivity.class));
                break;
            case 2:
                fragment = new OrderHistoryFragment();
                break;
            case 3:
                // ACTION_SENDTO with a mailto: URI matches only email apps; when none is
                // installed, startActivity throws and the toast says so.
                try {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email))));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No mail app found", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                fragment = new PolicyFragment();
                break;
            case 5:
                startActivity(new Intent(this, EditProfileActivity.class));
                break;
            default:
                // Logout resets the flag and blanks the stored user ID, name and phone, but leaves
                // content_frame as it is.
                if (PreferenceHelper.getBooleanValue(this, "IsLogin", false)) {
                    PreferenceHelper.setBooleanValue(this, "IsLogin", false);
                    PreferenceHelper.setValue(this, "UserId", "");
                    PreferenceHelper.setValue(this, "UserName", "");
                    PreferenceHelper.setValue(this, "Phone", "");
                    cart_count = 0;
                    setCartCount(this);
                    // Rebuilt so the last item now reads Login.
                    setDrawer();
                } else {
                    fragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("redirectFlag", "Normal");
                    fragment.setArguments(bundle);
                }
        }

        // Only the fragment positions reach this; the activity, mail and logout cases leave it
        // null.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(fragment.toString())
                    .commit();
        }
        // The drawer closes after every tap, including taps that started another activity.
        drawerLayout.closeDrawer(lvDrawer);
    }
}
