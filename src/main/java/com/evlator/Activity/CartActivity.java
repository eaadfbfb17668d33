/*
 * Shows the user's cart. After the views are bound, getCartProduct POSTs the stored user id with
 * Volley and fills the shared static list. It then sets the list adapter and the total, and
 * updates MainActivity's cart count badge. The views, list, adapter and Utils are static so that
 * getCartProduct, itself static, can refresh this screen given only a Context. It relies on
 * initView having run first, so that utils and the views are set. The buy button opens address
 * entry when the cart count is nonzero, or returns to MainActivity otherwise. Touching the policy
 * text opens a dialog.
 */
package com.evlator.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Adapter.UserCartAdapter;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.Model.UserCartModel;
import com.evlator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public
class CartActivity
        extends AppCompatActivity
{

    /* ---------------------------------------------------------------------------------------------

                                    Variable Declaration

    * --------------------------------------------------------------------------------------------- */

    Button btnBuyNow;

    /**
     * Set in initView and written by getCartProduct's response, so they hold the views of the most
     * recently created CartActivity.
     */
    public static ListView lvCart;
    public static TextView txtTotal;
    public static TextView txtPolicy;

    public static UserCartAdapter userCartAdapter;
    /**
     * Cleared at the start of each online fetch and refilled from the response; the adapter built
     * in getCartProduct wraps this same list object.
     */
    public static ArrayList<UserCartModel> userCartModelArrayList = new ArrayList<>();
    public static UserCartModel userCartModel;

    /**
     * Running sum of every line_total in the last successful response; it is reset to 0 only when
     * status is "true", just before summing.
     */
    private static double total = 0;
    /**
     * Created in initView; getCartProduct calls utils before anything else, so it works only once
     * initView has run.
     */
    public static Utils utils;

    /* ---------------------------------------------------------------------------------------------

                                    Override Methods

    * --------------------------------------------------------------------------------------------- */

    @Override
    protected
    void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        // initView must come first, because actionView starts the cart fetch, which uses utils and
        // the static views.
        initView();
        actionView();

    }


    /* ---------------------------------------------------------------------------------------------

                                     Method

    * --------------------------------------------------------------------------------------------- */

    private
    void initView()
    {

        utils = new Utils(this);

        lvCart = findViewById(R.id.lvCart);
        txtTotal = findViewById(R.id.txtTotal);
        txtPolicy = findViewById(R.id.txtPolicy);
        btnBuyNow = findViewById(R.id.btnBuyNow);

    }

    private
    void actionView()
    {

        // The request runs asynchronously; its listener runs later on the main thread, after the
        // listeners below are attached.
        getCartProduct(CartActivity.this);

        btnBuyNow.setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public
                    void onClick(View v)
                    {

                        // cart_count is set by getCartProduct from the number of entries the
                        // server returned. With an empty cart the button goes back to MainActivity
                        // and closes this screen instead of opening the address step.
                        if(MainActivity.cart_count == 0)
                        {

                            Intent intent = new Intent(CartActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                        }
                        else
                        {

                            Intent intent = new Intent(CartActivity.this, SetOrderAddressActivity.class);
                            startActivity(intent);

                        }

                    }

                });


        // onTouch runs for every motion event of a gesture, down and up included, and each one
        // calls showPolicyDialog. Returning false leaves the event unconsumed, so the view's own
        // touch handling still runs.
        txtPolicy.setOnTouchListener(
                new View.OnTouchListener()
                {

                    @Override
                    public
                    boolean onTouch(View view, MotionEvent motionEvent)
                    {

                        showPolicyDialog();

                        return false;

                    }

                });

    }

    private
    void showPolicyDialog()
    {

        final Dialog dialog = new Dialog(CartActivity.this);
        dialog.setContentView(R.layout.dialog_policy_content);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public
                    void onClick(View view)
                    {

                        dialog.dismiss();

                    }

                });

        // Applied after setContentView so the dialog spans the full width and wraps its content
        // height.
        dialog.getWindow()
              .setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    public static
    void getCartProduct(final Context context)
    {

        // When offline, no request is sent and the list, total and count keep their previous
        // values.
        if(utils.isNetworkConnected(context))
        {

            // Clearing before sending means the list ends up holding only the items of this
            // response, or none if status is not "true".
            userCartModelArrayList.clear();
            utils.showProgressDialog(context, context.getString(R.string.please_wait));
            // Each call creates its own RequestQueue.
            RequestQueue queue = Volley.newRequestQueue(context);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, WSConstant.GetCartProduct,
                    new Response.Listener<String>()
                    {

                        @Override
                        public
                        void onResponse(String response)
                        {

                            utils.dismissProgressDialog();

                            try
                            {

                                JSONObject jsonObject = new JSONObject(response);

                                // Status is compared as the text "true"; any other value takes the
                                // empty-cart branch, and a missing key throws into the catch
                                // below.
                                if(jsonObject.getString("status")
                                             .equals("true"))
                                {

                                    total = 0;
                                    // data and cart are each read as text and parsed again, so
                                    // each must hold a JSON object; a cart given as an array
                                    // throws JSONException.
                                    JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                                    JSONObject jsonCart = new JSONObject(jsonData.getString("cart"));
                                    // cart is an object keyed by entry; each value object becomes
                                    // one row, visited in the key order JSONObject reports.
                                    Iterator<String> iter = jsonCart.keys();

                                    while(iter.hasNext())
                                    {

                                        String key = iter.next();

                                        userCartModel = new UserCartModel(
                                                jsonCart.getJSONObject(key)
                                                        .getString("product_id"),
                                                jsonCart.getJSONObject(key)
                                                        .getString("product_name"),
                                                jsonCart.getJSONObject(key)
                                                        .getString("product_image"),
                                                jsonCart.getJSONObject(key)
                                                        .getString("quantity"),
                                                jsonCart.getJSONObject(key)
                                                        .getString("line_total")

                                        );

                                        userCartModelArrayList.add(userCartModel);
                                        // Example: line totals "120.00" and "80.50" give total
                                        // 200.5, which is shown as "Total: ₹ 200.5".
                                        total += Double.parseDouble(jsonCart.getJSONObject(key)
                                                                            .getString("line_total"));

                                    }

                                    // Counts distinct cart entries, not quantities: one product
                                    // with quantity 3 counts as 1.
                                    MainActivity.cart_count = jsonCart.length();
                                    MainActivity.setCartCount(context);
                                    userCartAdapter = new UserCartAdapter(context, userCartModelArrayList);
                                    lvCart.setAdapter(userCartAdapter);
                                    // The double is concatenated directly, so a whole sum such as
                                    // 200 appears as "200.0".
                                    txtTotal.setText("Total: ₹ " + total);

                                }
                                else
                                {

                                    // A non-true status is treated as an empty cart. The list was
                                    // already cleared, so the new adapter shows no rows and the
                                    // badge is reset to 0.
                                    Toast.makeText(context, "No Cart Item...", Toast.LENGTH_LONG)
                                         .show();

                                    MainActivity.cart_count = 0;
                                    MainActivity.setCartCount(context);

                                    userCartAdapter = new UserCartAdapter(context, userCartModelArrayList);
                                    lvCart.setAdapter(userCartAdapter);
                                    txtTotal.setText("Total: ₹ 0");

                                }

                            }
                            catch(JSONException e)
                            {

                                utils.dismissProgressDialog();
                                e.printStackTrace();
                                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG)
                                     .show();

                            }

                        }

                    }, new Response.ErrorListener()
            {

                @Override
                public
                void onErrorResponse(VolleyError error)
                {

                    // Covers network failures and timeouts; a null message is shown as "null"
                    // through the "" + concatenation.
                    utils.dismissProgressDialog();
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_LONG)
                         .show();

                }

            })
            {

                @Override
                protected
                Map<String, String> getParams()
                {

                    Map<String, String> userParam = new HashMap<>();
                    // The user id comes from preferences, with an empty string when none is
                    // stored. It is sent as a form field in the POST body.
                    userParam.put("user_id", PreferenceHelper.getValue(context, "UserId", ""));
                    return userParam;

                }

            };

            // 10000 ms timeout and one retry with the default backoff multiplier of 1, so the
            // retry waits 10000 + 10000 × 1 = 20000 ms, and there are at most two attempts.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                                                                // time out
                                                                1, // retry limit
                                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(stringRequest);

        }
        else
        {

            utils.showNoInternetConnectionDialog(context);

        }

    }

}
