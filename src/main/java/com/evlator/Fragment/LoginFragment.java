/*
 * Shows a login form, checks that both fields are filled, posts the credentials with Volley and,
 * on success, stores the user's id, name and phone in preferences before a second request reads
 * the cart size. Taps on the login button go to doValidation, which calls doLogin. Only a
 * successful login response calls getCartProduct, so the stored UserId is in place before the cart
 * request reads it. The redirectFlag argument, read when the view is built, picks where the flow
 * ends: a new MainActivity for "Normal", or a refreshed drawer and a return to the product detail
 * screen for "ProductDetailFragment". The register and forgot-password links open other screens
 * without any network call.
 */
package com.evlator.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Activity.ForgetPassword;
import com.evlator.Activity.MainActivity;
import com.evlator.Adapter.DrawerItemCustomAdapter;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.Model.DataModel;
import com.evlator.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Host activity, captured in initView. It is the Context for toasts, preferences, dialogs and
     * request queues, including inside network callbacks that run after the request returns.
     */
    Activity activity;
    Utils utils;

    /**
     * Set from the "redirectFlag" argument in initView. getCartProduct compares it to "Normal" and
     * "ProductDetailFragment"; any other string leaves the user on this screen after a successful
     * login.
     */
    String redirectFlag = "";
    EditText edtUsername, edtPassword;
    Button btnLogin, btnRegister;
    TextView txtForgetPassword;

    /**
     * Kept without parameters because the framework recreates fragments through a no-argument
     * constructor; data reaches this fragment only through getArguments().
     */
    public LoginFragment() {
        // Required empty public constructor
    }

    //------------------------onCreateView------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // initView must run before actionView, because the listeners are attached to the views
        // that initView looks up.
        initView(view);
        actionView();

        return view;
    }

    /**
     * Requires arguments to be set: getArguments() is dereferenced directly, so this fragment must
     * be created with a Bundle.
     */
    private void initView(View view) {
        activity = getActivity();
        utils = new Utils(activity);

        //noinspection ConstantConditions
        redirectFlag = getArguments().getString("redirectFlag");

        edtUsername = view.findViewById(R.id.edtUsername);
        edtPassword = view.findViewById(R.id.edtPassword);
        btnLogin = view.findViewById(R.id.btnLogin);
        btnRegister = view.findViewById(R.id.btnRegister);
        txtForgetPassword = view.findViewById(R.id.txtForgetPassword);
    }

    private void actionView() {

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doValidation();
            }
        });


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register screen replaces this one in content_frame and is put on the back
                // stack, so Back returns to the login form.
                Fragment fragment = new RegisterFragment();
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(fragment.toString())
                        .commit();
            }
        });

        // Runs on each touch event the view receives, not only on completed taps. It returns
        // false, so the event is not consumed.
        txtForgetPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startActivity(new Intent(activity, ForgetPassword.class));
                return false;
            }
        });
    }

    //------------------------------------------------------------------------------
    //----------------------------do Login------------------------------------------
    //------------------------------------------------------------------------------

    private void doValidation() {

        // Text is compared to "" as typed, without trimming, so a field of only spaces passes. The
        // username is checked first, so when both fields are empty only the username prompt shows.
        String username = edtUsername.getText().toString();
        String password = edtPassword.getText().toString();

        if (!username.equals("")) {
            if (!password.equals("")) {

                doLogin();

            } else {
                Toast.makeText(activity, "Enter Password...", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "Enter Username...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the username, the password and the stored "token" preference to WSConstant.Login.
     * Without a connection it shows the no-internet dialog and sends nothing.
     */
    private void doLogin() {

        if (utils.isNetworkConnected(activity)) {

            utils.showProgressDialog(activity, getString(R.string.please_wait));
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    WSConstant.Login,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String strResponse) {

                            // Dismissed before parsing, so the dialog closes whatever the body
                            // holds.
                            utils.dismissProgressDialog();
                            Log.e("CSPS: ", "Login Response: " + strResponse);

                            try {

                                JSONObject object = new JSONObject(strResponse);

                                // Any status other than the string "true" takes the else branch,
                                // which shows the "data" field as the message.
                                if (object.getString("status").equals("true")) {

                                    // "data" is read as a string and parsed again as JSON. A
                                    // missing ID, username or phone key throws and lands in the
                                    // catch below.
                                    JSONObject data = new JSONObject(object.getString("data"));

                                    //----------Save User Data----------//

                                    PreferenceHelper.setBooleanValue(activity, "IsLogin", true);
                                    PreferenceHelper.setValue(activity, "UserId", data.getString("ID"));
                                    PreferenceHelper.setValue(activity, "UserName", data.getString("username"));
                                    PreferenceHelper.setValue(activity, "Phone", data.getString("phone"));

                                    // Runs only after UserId is saved, because getCartProduct
                                    // sends that preference as user_id.
                                    getCartProduct();

                                } else {
                                    Toast.makeText(activity, "" + object.getString("data"), Toast.LENGTH_LONG).show();
                                }


                            } catch (JSONException e) {
                                utils.dismissProgressDialog();
                                e.printStackTrace();
                                Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            utils.dismissProgressDialog();
                            Toast.makeText(activity, "" + volleyError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

            ) {
                // Volley calls this when it builds the request body, so the field values are read
                // at send time rather than at tap time.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", edtUsername.getText().toString());
                    params.put("password", edtPassword.getText().toString());
                    params.put("token", PreferenceHelper.getValue(activity, "token", ""));
                    return params;
                }
            };

            // 10-second timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            requestQueue.add(stringRequest);

        } else {
            utils.showNoInternetConnectionDialog(activity);
        }

    }

    //------------------------------------------------------------------------------
    //----------------------onActivity Result---------------------------------------
    //------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Posts the stored UserId to WSConstant.GetCartProduct to set MainActivity.cart_count, then
     * finishes the login by the route in redirectFlag. It shows no progress dialog of its own; the
     * login request's dialog has already been dismissed.
     */
    private void getCartProduct() {

        if (utils.isNetworkConnected(activity)) {

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    WSConstant.GetCartProduct,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String strResponse) {

                            try {

                                JSONObject object = new JSONObject(strResponse);

                                if (object.getString("status").equals("true")) {

                                    JSONObject data = new JSONObject(object.getString("data"));
                                    JSONObject cart = new JSONObject(data.getString("cart"));
                                    // The count is the number of keys in the cart object; for
                                    // example, a cart object with three keys gives 3. A status
                                    // other than "true" sets 0.
                                    MainActivity.cart_count = cart.length();

                                } else {
                                    MainActivity.cart_count = 0;
                                }

                                // For "Normal", a new MainActivity starts and the current activity
                                // finishes, so the login screen is not left behind it.
                                if (redirectFlag.equals("Normal")) {

                                    Intent intent = new Intent(activity, MainActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();

                                } else if (redirectFlag.equals("ProductDetailFragment")) {

                                    // For the product-detail route the same activity stays open,
                                    // so the cart badge and drawer are refreshed in place instead
                                    // of restarting MainActivity.
                                    MainActivity.setCartCount(activity);

                                    ListView listView = activity.findViewById(R.id.left_drawer);

                                    // The drawer is rebuilt with seven entries. The last slot
                                    // reads IsLogin, which the login response has just set to
                                    // true, so after a successful login it shows Logout.
                                    DataModel[] drawerItem = new DataModel[7];

                                    drawerItem[0] = new DataModel(R.drawable.ic_home, "Home");
                                    drawerItem[1] = new DataModel(R.drawable.ic_cart, "Purchase This");
                                    drawerItem[2] = new DataModel(R.drawable.ic_order_history, "Order History");
                                    drawerItem[3] = new DataModel(R.drawable.ic_contacts, "Contact Us");
                                    drawerItem[4] = new DataModel(R.drawable.ic_order_history, "Privacy Policy");
                                    drawerItem[5] = new DataModel(R.drawable.ic_order_history, "Profile");

                                    if (PreferenceHelper.getBooleanValue(activity, "IsLogin", false)) {
                                        drawerItem[6] = new DataModel(R.drawable.ic_logout, "Logout");
                                    } else {
                                        drawerItem[6] = new DataModel(R.drawable.ic_login, "Login");
                                    }

                                    DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(activity, R.layout.list_view_item_row, drawerItem);
                                    listView.setAdapter(adapter);

                                    // The arguments passed to this fragment carry the product
                                    // fields from the detail screen that sent the user here.
                                    Bundle bundle = LoginFragment.this.getArguments();

                                    //----------Product detail Page----------//

                                    Fragment fragment = new ProductDetailFragment();
                                    Bundle args = new Bundle();

                                    args.putString("productId", bundle.getString("productId"));
                                    args.putString("productName", bundle.getString("productName"));
                                    args.putString("productRegularPrice", bundle.getString("productRegularPrice"));
                                    args.putString("productOfferPrice", bundle.getString("productOfferPrice"));
                                    args.putString("productImage", bundle.getString("productImage"));
                                    args.putString("productContent", bundle.getString("productContent"));
                                    args.putString("productModel", bundle.getString("productModel"));
                                    args.putString("tierdPrice", bundle.getString("tierdPrice"));
                                    args.putInt("minQty", bundle.getInt("minQty"));
                                    Log.e("Login Quantity-->", "" + bundle.getInt("minQty"));

                                    fragment.setArguments(bundle);

                                    // The user may have left this screen, or the app, before the answer
                                    if (isAdded()) {
                                        getFragmentManager().beginTransaction()
                                                .replace(R.id.content_frame, fragment)
                                                .addToBackStack(fragment.toString())
                                                .commitAllowingStateLoss();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            // No progress dialog is open for this request, so the error path only
                            // shows a toast.
                            Toast.makeText(activity, "" + volleyError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    // UserId was written by the login response just before this request was
                    // queued.
                    params.put("user_id", PreferenceHelper.getValue(activity, "UserId", ""));
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            requestQueue.add(stringRequest);

        } else {
            utils.showNoInternetConnectionDialog(activity);
        }

    }
}
