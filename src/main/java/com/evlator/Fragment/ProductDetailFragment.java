/*
 * Shows one product passed in through fragment arguments and lets the user pick a quantity and put
 * it in the cart. initView reads the arguments into fields and finds the views. actionView then
 * fills those views, builds the tiered-price table and wires the buttons, so it must run after
 * initView. The plus and minus buttons keep the quantity field and its text view in step, and the
 * text is what gets posted. Logged-in users post to the add-to-cart endpoint and go on to the cart
 * or the address screen; other users are offered a login fragment, which is handed this product's
 * details.
 */
package com.evlator.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Activity.CartActivity;
import com.evlator.Activity.MainActivity;
import com.evlator.Activity.SetOrderAddressActivity;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

public class ProductDetailFragment extends Fragment
{
    TextView txtProductName, txtProductRegularPrice, txtProductOfferPrice;
    Button decrease, increase;
    TextView edtQuantity;
    ImageViewZoom imgProductImage;
    TextView txtProductDetails;
    Button btnAddToCart;
    Button btnBuyNow;
    LinearLayout llProductOfferPrice, llProductDescription;
    TableLayout tl;

    /**
     * Held as boxed Doubles after rounding. actionView compares them with equals, which for Double
     * compares exact values, so two prices that round to the same two decimals count as equal.
     */
    Double productRegularPrice, productOfferPrice;
    String productId = "", productName = "", productImage = "", productContent = "", productModel = "", tierdPrice = "";
    /**
     * quantity starts at minQty. The decrease button never takes it below minQty, and the increase
     * button has no upper bound. minQty is 0 when the argument is absent, because Bundle.getInt
     * defaults to 0.
     */
    Integer minQty = 0, quantity = 0;
    Activity activity;
    Utils utils;
    FragmentManager fragmentManager;
    /**
     * Time of the last accepted add-to-cart tap, on the elapsedRealtime clock. It starts at 0, so
     * the first tap passes once the device has been up for more than two seconds.
     */
    private long mLastClickTime = 0;

    public ProductDetailFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching; the fragment manager attaches the returned view to the
        // container.
        View v = inflater.inflate(R.layout.fragment_product_detail, container, false);
        // initView must run first, because actionView reads the fields and views it sets.
        initView(v);
        actionView();

        return v;
    }

    private void initView(View v)
    {
        // The host activity is cached here and used later by every listener and network callback.
        activity = getActivity();
        utils = new Utils(activity);
        fragmentManager = getFragmentManager();

        /*PRODUCT DETAILS*/
        Bundle args = getArguments();
        // getArguments must be non-null here. A key missing from the bundle gives a null string,
        // and productImage and productContent later have isEmpty and equals called on them, so
        // those two keys must be present.
        productId = args.getString("productId");
        productName = args.getString("productName");
        // Both prices are rounded before display and before the equality check in actionView. A
        // missing or non-numeric price string throws here, before any view is found.
        productRegularPrice = roundTwoDecimals(Double.valueOf(args.getString("productRegularPrice")));
        // Worked example: "99.999" parses to 99.999 and rounds to 100.0.
        productOfferPrice = roundTwoDecimals(Double.valueOf(args.getString("productOfferPrice")));
        productImage = args.getString("productImage");
        productContent = args.getString("productContent");
        productModel = args.getString("productModel");
        // tierdPrice is expected to be a JSON object string that maps quantity labels to prices;
        // actionView turns it into a table.
        tierdPrice = args.getString("tierdPrice");
        minQty = args.getInt("minQty");
        // The counter starts at the minimum, so minQty is the first value shown.
        quantity = minQty;

        Log.e("Minimum Quantity-->", minQty.toString());

        /*INITIALIZATION*/
        imgProductImage = v.findViewById(R.id.imgProductImage);
        txtProductName = v.findViewById(R.id.txtProductName);
        txtProductRegularPrice = v.findViewById(R.id.txtProductRegularPrice);
        txtProductOfferPrice = v.findViewById(R.id.txtProductOfferPrice);
        decrease = v.findViewById(R.id.decrease);
        increase = v.findViewById(R.id.increase);
        edtQuantity = v.findViewById(R.id.edtQuantity);
        // The text view is seeded from quantity so that both start equal; each later button press
        // updates both.
        edtQuantity.setText(String.valueOf(quantity));
        txtProductDetails = v.findViewById(R.id.txtProductDetails);
        btnAddToCart = v.findViewById(R.id.btnAddToCart);
        btnBuyNow = v.findViewById(R.id.btnBuyNow);
        llProductOfferPrice = v.findViewById(R.id.llProductOfferPrice);
        llProductDescription = v.findViewById(R.id.llProductDescription);
        tl = v.findViewById(R.id.tl);
    }

    private void actionView()
    {
        decrease.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // At or below the minimum the count is left unchanged and the text is reset to
                // minQty. Example: with minQty 5 and quantity 6, one tap gives 5; a second tap
                // shows the toast and the count stays 5.
                if (quantity <= minQty)
                {
                    Toast.makeText(activity, "Required minimum quantity: " + minQty, Toast.LENGTH_SHORT).show();
                    edtQuantity.setText(minQty.toString());
                }
                else
                {
                    quantity = quantity - 1;
                    edtQuantity.setText(Integer.toString(quantity));
                }
            }
        });
        increase.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No upper limit is enforced; the server receives whatever count is shown.
                quantity = quantity + 1;
                edtQuantity.setText(Integer.toString(quantity));
            }
        });

        // The same placeholder is used while loading and when the image fails to load. An empty
        // path loads nothing (Picasso refuses it), so the placeholder stays.
        Picasso.get().load(productImage.isEmpty() ? null : productImage)
                .placeholder(R.drawable.no_image_available)
                .error(R.drawable.no_image_available)
                .into(imgProductImage);

        txtProductName.setText(" " + productName);

        // When the rounded prices are equal, only the regular price shows and the offer row is
        // hidden; otherwise the regular price is struck through and the offer row is shown.
        // Example: regular 100.004 and offer 100.0 both round to 100.0, so there is no
        // strike-through. Prices print through Double.toString, giving " ₹ 100.0".
        if (productRegularPrice.equals(productOfferPrice))
        {
            txtProductRegularPrice.setText(" ₹ " + productRegularPrice);
            llProductOfferPrice.setVisibility(View.GONE);
        }
        else
        {
            // The strike flag is OR-ed in so the paint flags already set on the view are kept.
            txtProductRegularPrice.setPaintFlags(txtProductRegularPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtProductRegularPrice.setText(" ₹ " + productRegularPrice);
            txtProductOfferPrice.setText(" ₹ " + productOfferPrice);
            llProductOfferPrice.setVisibility(View.VISIBLE);
        }

        // Content is rendered as HTML; an empty string hides the whole description block.
        if (!productContent.equals(""))
        {
            txtProductDetails.setText(Html.fromHtml(productContent));
            llProductDescription.setVisibility(View.VISIBLE);
        }
        else
        {
            llProductDescription.setVisibility(View.GONE);
        }

        try
        {
            // Parsing comes first. If tierdPrice is not a JSON object (an empty string, for
            // example), the catch runs before removeAllViews, so the table keeps whatever the
            // layout gave it and no header row is added.
            JSONObject jsonObject = new JSONObject(tierdPrice);
            Iterator<String> keysItr = jsonObject.keys();
            tl.removeAllViews();  // RESET THE TABLE BEFORE ADDING THE VALUE

            // A header row of two bordered cells comes first, then one row per JSON key: the key
            // goes in the Qty column and its value in the Price column. Example:
            // {"10":"95","50":"90"} gives the header plus two rows.
            TableRow tr = new TableRow(activity);
            TextView tvQty = new TextView(activity);
            tvQty.setText(" Qty ");
            tvQty.setTextColor(Color.BLACK);
            tvQty.setBackground(activity.getDrawable(R.drawable.table_border));
            tvQty.setPadding(10, 0, 10, 0);
            tvQty.setTextSize(18);
            tr.addView(tvQty);
            TextView tvPrice = new TextView(activity);
            tvPrice.setText(" Price ");
            tvPrice.setTextColor(Color.BLACK);
            tvPrice.setBackground(activity.getDrawable(R.drawable.table_border));
            tvPrice.setPadding(10, 0, 10, 0);
            tvPrice.setTextSize(18);
            tr.addView(tvPrice);
            tl.addView(tr);

            while (keysItr.hasNext())
            {
                String key = keysItr.next();
                TableRow tr1 = new TableRow(activity);
                TextView tv = new TextView(activity);
                tv.setText(key);
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER);
                tv.setBackground(activity.getDrawable(R.drawable.table_border));
                tv.setPadding(10, 0, 10, 0);
                tv.setTextSize(18);
                tr1.addView(tv);
                TextView p = new TextView(activity);
                // getString turns numeric values into their string form, so prices need not be
                // quoted in the JSON.
                p.setText(jsonObject.getString(key));
                p.setTextColor(Color.BLACK);
                p.setGravity(Gravity.CENTER);
                p.setBackground(activity.getDrawable(R.drawable.table_border));
                p.setPadding(10, 0, 10, 0);
                p.setTextSize(18);
                tr1.addView(p);
                tl.addView(tr1);
            }
        }
        catch (JSONException err)
        {
            // A parse failure is only logged; the rest of the screen is still set up and both
            // buttons are still wired.
            err.printStackTrace();
        }

        btnAddToCart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // mis-clicking prevention, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
                {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Log.e("Add to cart call--->", productId + "" + edtQuantity.getText().toString());
                // The cart count is refreshed on every accepted tap, whether or not the user is
                // logged in, and before the add-to-cart request has returned.
                MainActivity.setCartCount(activity);

                // Login state comes from the stored IsLogin flag with a default of false, so a
                // user with no stored flag gets the login prompt.
                boolean isLogin = PreferenceHelper.getBooleanValue(activity, "IsLogin", false);
                if (isLogin)
                {
                    // The quantity sent is the displayed text, which matches the quantity field.
                    addToCartProduct(productId, edtQuantity.getText().toString());
                }
                else
                {
                    new AlertDialog.Builder(activity)
                            .setTitle("CSPS")
                            .setMessage("Press OK to Login")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    /*FOR FRAGMENT*/
                                    Fragment fragment = new LoginFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("redirectFlag", "ProductDetailFragment");
                                    /*PRODUCT DETAILS*/
                                    bundle.putString("productId", productId);
                                    bundle.putString("productName", productName);
                                    bundle.putString("productRegularPrice", String.valueOf(productRegularPrice));
                                    bundle.putString("productOfferPrice", String.valueOf(productOfferPrice));
                                    bundle.putString("productImage", productImage);
                                    bundle.putString("productContent", productContent);
                                    bundle.putString("productModel", productModel);
                                    bundle.putString("tierdPrice", tierdPrice);
                                    // The current quantity goes under the minQty key, so a screen
                                    // rebuilt from these arguments uses the chosen count as both
                                    // its minimum and its starting value.
                                    bundle.putInt("minQty", quantity);
                                    fragment.setArguments(bundle);

                                    // Replaces the content frame and adds the transaction to the
                                    // back stack, so Back returns to this product screen.
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(fragment.toString()).commit();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            }
        });

        // Uses the same login check and login redirect as add to cart, but has no two-second tap
        // guard, and a successful add leads to the address screen instead of the cart.
        btnBuyNow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.e("Buy now call--->", productId + "" + edtQuantity.getText().toString());
                boolean isLogin = PreferenceHelper.getBooleanValue(activity, "IsLogin", false);
                if (isLogin)
                {
                    addToCartProductBuyNow(productId, edtQuantity.getText().toString());
                }
                else
                {
                    new AlertDialog.Builder(activity)
                            .setTitle("CSPS")
                            .setMessage("Press OK to Login")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    /*FOR FRAGMENT*/
                                    Fragment fragment = new LoginFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("redirectFlag", "ProductDetailFragment");
                                    /*PRODUCT DETAILS*/
                                    bundle.putString("productId", productId);
                                    bundle.putString("productName", productName);
                                    bundle.putString("productRegularPrice", String.valueOf(productRegularPrice));
                                    bundle.putString("productOfferPrice", String.valueOf(productOfferPrice));
                                    bundle.putString("productImage", productImage);
                                    bundle.putString("productContent", productContent);
                                    bundle.putString("productModel", productModel);
                                    bundle.putString("tierdPrice", tierdPrice);
                                    bundle.putInt("minQty", quantity);
                                    fragment.setArguments(bundle);

                                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(fragment.toString()).commit();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            }
        });
    }

    /**
     * Posts the user id, product id and quantity as form parameters to the add-to-cart endpoint
     * and opens the cart on success. When there is no connection nothing is sent and a
     * no-connection dialog is shown instead.
     */
    private void addToCartProduct(final String productId, final String quantity)
    {
        // CHECK INTERNET CONNECTION
        if (utils.isNetworkConnected(activity))
        {
            // SHOW PROGRESS DIALOG
            utils.showProgressDialog(activity, getString(R.string.please_wait));
            // A new request queue is created on every call.
            RequestQueue queue = Volley.newRequestQueue(activity);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WSConstant.AddToCartProduct,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            utils.dismissProgressDialog();
                            Log.e("CSPS: ", "Add To Cart Response: " + response);
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);

                                // status is compared as the string "true"; any other value shows
                                // the server's data field in a toast. A response without status,
                                // or a failed response without data, throws JSONException and
                                // lands in the catch.
                                if (jsonObject.getString("status").equals("true"))
                                {
                                    Intent intent = new Intent(activity, CartActivity.class);
                                    activity.startActivity(intent);
                                }
                                else
                                {
                                    Toast.makeText(activity, "" + jsonObject.getString("data"), Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (JSONException error)
                            {
                                utils.dismissProgressDialog();
                                error.printStackTrace();
                                Toast.makeText(activity, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            utils.dismissProgressDialog();
                            // Network, timeout and HTTP errors end here. The dialog is closed and
                            // the error message is shown, and the toast reads "null" when the
                            // error carries no message.
                            Toast.makeText(activity, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Log.e("Parameters:", quantity + " == " + productId);

                    Map<String, String> params = new HashMap<>();
                    // user_id falls back to an empty string when no UserId is stored.
                    params.put("user_id", PreferenceHelper.getValue(activity, "UserId", ""));
                    params.put("product_id", productId);
                    // qty is the string read from the quantity text view at the moment of the tap.
                    params.put("qty", quantity);

                    return params;
                }
            };
            // FOR TIME OUT
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The queue sends the request off the main thread, and Volley delivers both listener
            // callbacks back on the main thread.
            queue.add(stringRequest);
        }
        else
        {
            utils.showNoInternetConnectionDialog(activity);
        }
    }

    /**
     * Sends the same request as addToCartProduct; only the success target differs, opening the
     * order address screen.
     */
    private void addToCartProductBuyNow(final String productId, final String quantity)
    {
        // CHECK INTERNET CONNECTION
        if (utils.isNetworkConnected(activity))
        {
            // SHOW PROGRESS DIALOG
            utils.showProgressDialog(activity, getString(R.string.please_wait));
            RequestQueue queue = Volley.newRequestQueue(activity);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WSConstant.AddToCartProduct,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            utils.dismissProgressDialog();
                            Log.e("CSPS: ", "Add To Cart Response: " + response);
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getString("status").equals("true"))
                                {
                                    Intent intent = new Intent(activity, SetOrderAddressActivity.class);
                                    activity.startActivity(intent);
                                }
                                else
                                {
                                    Toast.makeText(activity, "" + jsonObject.getString("data"), Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (JSONException error)
                            {
                                utils.dismissProgressDialog();
                                error.printStackTrace();
                                Toast.makeText(activity, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            utils.dismissProgressDialog();
                            Toast.makeText(activity, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", PreferenceHelper.getValue(activity, "UserId", ""));
                    params.put("product_id", productId);
                    params.put("qty", quantity);

                    return params;
                }
            };
            // FOR TIME OUT
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        }
        else
        {
            utils.showNoInternetConnectionDialog(activity);
        }
    }

    /**
     * Rounds to at most two decimals by formatting and then parsing the result. "#.##" drops
     * trailing zeros, and DecimalFormat rounds half-even by default. Example: 99.999 formats to
     * "100" and returns 100.0, while 12.5 formats to "12.5".
     */
    double roundTwoDecimals(double d)
    {
        // Locale.US keeps '.' as the decimal separator so the result can be parsed back
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    /**
     * Both lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
