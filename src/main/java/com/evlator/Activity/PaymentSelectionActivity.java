/*
 * Lets the user choose a payment method for the delivery address passed in the launching intent,
 * then places the order through Volley POST requests. Continue first needs fine-location
 * permission and a location fix, then opens a dialog that fetches the cart and shows the sum of
 * its line totals plus a state-based shipping charge. Confirming posts the order. A "true" status
 * refreshes the cart badge and shows the server's message, while a "web" status loads
 * server-supplied HTML into the WebView and reads the final result page back through a JavaScript
 * bridge. The fields selectedItem, address, latitude, longitude, total and orderID carry state
 * from one step to the next.
 */
package com.evlator.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Adapter.OrderConfirmAdapter;
import com.evlator.Extra.GPSTracker;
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

public class PaymentSelectionActivity extends AppCompatActivity {

    Button btnContinue;
    ListView lvPayment, lvCart;
    ProgressBar pb;
    OrderConfirmAdapter orderConfirmAdapter;
    LinearLayout llPaymentView;
    WebView webViewPayment;
    Utils utils;
    TextView txtShipping, txtTotal, txt_title;
    UserCartModel userCartModel;
    ArrayList<UserCartModel> userCartModelArrayList = new ArrayList<>();
    /**
     * Labels shown in the payment list; selectedItem receives one of these exact strings, and
     * createOrder sends "cc" for "Credit/Debit Card" and "cod" for anything else.
     */
    String[] payment = {"Cash On Delivery", "Credit/Debit Card"
    };
    /**
     * Set to 50 or 100 in getCartProduct from the address state; it keeps its previous value
     * (initially 0) if the address JSON cannot be parsed.
     */
    Integer shipping = 0;
    /**
     * Reset to 0.0 in showDialog and built from line_total values plus shipping when the cart
     * arrives; it is only displayed, never posted.
     */
    private Double total;
    /**
     * Empty until a list row is tapped; the Continue handler treats the empty string as no method
     * chosen.
     */
    String selectedItem = "";
    String selectedState;
    String address = "";
    /**
     * Set from the "order_id" of a "web" response; removeOrder sends only the part before the
     * first underscore.
     */
    String orderID = "";
    /**
     * Filled from GPSTracker when Continue is tapped and posted as "lat:lng"; they stay 0.0 until
     * a fix has been read.
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_selection);
        initView();
        actionView();
    }

    private void initView() {
        utils = new Utils(PaymentSelectionActivity.this);
        // The address extra is a JSON string: getCartProduct reads its "state" field and
        // createOrder posts it unchanged.
        address = getIntent().getStringExtra("address");
        Log.e("Selected Address-->", address);
        btnContinue = findViewById(R.id.btnContinue);
        lvPayment = findViewById(R.id.lvPayment);
        llPaymentView = findViewById(R.id.ll_payment_view);
        webViewPayment = findViewById(R.id.webview_payment);
        txt_title = findViewById(R.id.txt_title);
    }

    private void actionView() {
        // The chosen label is kept in selectedItem by the click listener below rather than read
        // back from the list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(PaymentSelectionActivity.this, android.R.layout.simple_list_item_single_choice, payment);
        lvPayment.setAdapter(adapter);

        lvPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's String, so selectedItem holds the exact
                // label, e.g. "Credit/Debit Card".
                selectedItem = (String) parent.getItemAtPosition(position);
            }

        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without fine-location permission the system prompt is requested with code
                    // 101 and the click ends; the user taps Continue again after granting to go
                    // on.
                    if (ContextCompat.checkSelfPermission(PaymentSelectionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PaymentSelectionActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                        return;
                    }

                    GPSTracker gpsTracker = new GPSTracker(PaymentSelectionActivity.this);
                    // If no location can be obtained, the settings prompt is shown and the click
                    // ends, so the order dialog never opens without a usable location source.
                    if (gpsTracker.canGetLocation()) {
                        latitude = gpsTracker.getLatitude();
                        longitude = gpsTracker.getLongitude();
                    } else {
                        gpsTracker.showSettingsAlert();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The order dialog opens only after a payment label has been chosen; otherwise a
                // toast asks for one.
                if (!selectedItem.equals(""))

                    showDialog(PaymentSelectionActivity.this);
                else
                    Toast.makeText(PaymentSelectionActivity.this, "Select Payment Method...", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * pb, lvCart, txtShipping and txtTotal are bound to the dialog's views before getCartProduct
     * runs, because its asynchronous response writes into them. The dialog is shown at once and
     * fills in when the cart arrives.
     */
    private void showDialog(Context context) {
        // Reset here so that reopening the dialog does not add a second cart onto the previous
        // total.
        total = 0.0;
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.order_dialog);
        pb = dialog.findViewById(R.id.pb);
        lvCart = dialog.findViewById(R.id.lvCart);
        txtShipping = dialog.findViewById(R.id.txtShipping);
        txtTotal = dialog.findViewById(R.id.txtTotal);
        getCartProduct(context);
        Button btnOrderConfirm = dialog.findViewById(R.id.btnConfirmOrder);
        Button btnCancelOrder = dialog.findViewById(R.id.btnCancelOrder);
        btnOrderConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before createOrder so that the progress dialog and the
                // result UI are the only things on screen.
                dialog.dismiss();
                createOrder();
            }
        });

        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns to MainActivity and finishes this activity, so Back does not
                // come back to the payment screen.
                dialog.dismiss();
                Intent iHome = new Intent(PaymentSelectionActivity.this, MainActivity.class);
                startActivity(iHome);
                finish();
            }
        });
        // Applied after setContentView so the dialog spans the screen width while its height fits
        // the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Posts user_id to the cart endpoint. On status "true" it rebuilds the dialog's list, shipping
     * and total and sets MainActivity's cart badge. It requires showDialog to have bound pb and
     * the dialog views first.
     */
    public void getCartProduct(final Context context) {
        if (utils.isNetworkConnected(context)) {
            pb.setVisibility(View.VISIBLE);
            // Cleared before each request so repeated calls do not duplicate rows.
            userCartModelArrayList.clear();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WSConstant.GetCartProduct, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    pb.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Status is compared as the string "true"; any other value only shows "No
                        // Cart Item...".
                        if (jsonObject.getString("status").equals("true")) {
                            try {
                                // Shipping is 50 when the state equals "gujarat" or "guj" in any
                                // case and 100 otherwise. A parse failure is logged and the cart
                                // is still processed with the earlier shipping value.
                                JSONObject jsonAddress = new JSONObject(address);
                                selectedState = jsonAddress.getString("state");
                                if (selectedState.equalsIgnoreCase("gujarat") || selectedState.equalsIgnoreCase("guj"))
                                    shipping = 50;
                                else
                                    shipping = 100;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // "data" and "cart" are read with getString and parsed again, which
                            // works whether the server sends them as nested objects or as
                            // JSON-encoded strings.
                            JSONObject jsonOB = new JSONObject(jsonObject.getString("data"));
                            JSONObject jsonCart = new JSONObject(jsonOB.getString("cart"));
                            // The cart is an object keyed per entry; each key becomes one row
                            // built from that entry's fields.
                            Iterator<String> cartIterator = jsonCart.keys();
                            while (cartIterator.hasNext()) {
                                String cartKey = cartIterator.next();
                                userCartModel = new UserCartModel(jsonCart.getJSONObject(cartKey).getString("product_id"),
                                        jsonCart.getJSONObject(cartKey).getString("product_name"),
                                        jsonCart.getJSONObject(cartKey).getString("product_image"),
                                        jsonCart.getJSONObject(cartKey).getString("quantity"),
                                        jsonCart.getJSONObject(cartKey).getString("line_total"));
                                userCartModelArrayList.add(userCartModel);
                                // Example: line totals "120.50" and "80" with shipping 50 give
                                // 200.5 here and 250.5 after shipping is added below.
                                total = total + Double.parseDouble(jsonCart.getJSONObject(cartKey).getString("line_total"));
                            }
                            // Shipping is added once, after all items have been summed.
                            total += shipping;

                            // The badge count is the number of cart entries, not the sum of their
                            // quantities.
                            MainActivity.cart_count = jsonCart.length();
                            MainActivity.setCartCount(context);
                            orderConfirmAdapter = new OrderConfirmAdapter(context, userCartModelArrayList);
                            lvCart.setAdapter(orderConfirmAdapter);
                            txtShipping.setText("Shipping Charge: " + shipping);
                            // The Double is printed as Java formats it, e.g. 250.5 gives "Total: ₹
                            // 250.5".
                            txtTotal.setText("Total: ₹ " + String.valueOf(total));
                        } else {
                            Toast.makeText(context, "No Cart Item...", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        pb.setVisibility(View.GONE);
                        e.printStackTrace();
                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pb.setVisibility(View.GONE);
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The user id comes from stored preferences and defaults to "" when none is
                    // stored.
                    params.put("user_id", PreferenceHelper.getValue(context, "UserId", ""));
                    Log.e("CSPS: ", "Param: " + params);
                    return params;
                }
            };
            // Each attempt waits up to 10 seconds, with Volley's default retry count and backoff
            // multiplier.
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            RequestQueue requestQueue = Volley.newRequestQueue(PaymentSelectionActivity.this);
            requestQueue.add(stringRequest);
        } else
            utils.showNoInternetConnectionDialog(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts address, payment code, user id and location. A "true" status passes the response's
     * "data" message to updateCartProduct, "web" switches the screen to the WebView payment page,
     * and any other status dismisses progress and shows a toast.
     */
    private void createOrder() {
        if (utils.isNetworkConnected(this)) {
            // This progress dialog stays open until one branch dismisses it: the updateCartProduct
            // response, a WebView page finishing, or an error path.
            utils.showProgressDialog(this, getString(R.string.please_wait));
            RequestQueue queue = Volley.newRequestQueue(PaymentSelectionActivity.this);
            StringRequest request = new StringRequest(Request.Method.POST, WSConstant.CreateOrder, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("CSPS: ", "Response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            updateCartProduct(PaymentSelectionActivity.this, jsonObject.getString("data"));
                        } else if (jsonObject.getString("status").equals("web")) {
                            // The order id is kept so removeOrder can reference this order.
                            orderID = jsonObject.getString("order_id");
                            // The screen switches in place: the selection panel is hidden and the
                            // WebView is shown under a new title.
                            txt_title.setText("Secure Payment");
                            llPaymentView.setVisibility(View.GONE);
                            webViewPayment.setVisibility(View.VISIBLE);

                            webViewPayment.getSettings().setJavaScriptEnabled(true);
                            // Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT,
                            // which the script injected in onPageFinished calls.
                            webViewPayment.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

                            WebSettings s = webViewPayment.getSettings();
                            s.setJavaScriptEnabled(true);
                            s.setJavaScriptCanOpenWindowsAutomatically(true);

                            webViewPayment.setWebViewClient(new WebViewClient());
                            // Cache, history and cookies are cleared before loading, so the
                            // payment page starts without data from an earlier session.
                            webViewPayment.clearCache(true);
                            webViewPayment.clearHistory();
                            clearCookies(getBaseContext());
                            // This client decides when the result page is reached and hands its
                            // HTML to the bridge.
                            webViewPayment.setWebViewClient(new WebViewClient() {
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    // Once navigation reaches a URL containing
                                    // "/check_cc_response", the WebView is hidden so the raw
                                    // result page is not shown.
                                    if (url.indexOf("/check_cc_response") != -1) {
                                        webViewPayment.setVisibility(View.GONE);
                                    }
                                }

                                public void onPageFinished(WebView view, String url) {
                                    if (url.indexOf("/check_cc_response") != -1) {
                                        // On that page the script sends the html element's inner
                                        // markup, wrapped in head tags, to HTMLOUT.processHTML.
                                        webViewPayment.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                                    }
                                    // Runs after every finished page, so the progress dialog
                                    // closes as soon as the first payment page has loaded.
                                    utils.dismissProgressDialog();
                                }

                                @Override
                                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                    // Load errors only show their description; the WebView stays
                                    // where it is.
                                    Toast.makeText(PaymentSelectionActivity.this, description, Toast.LENGTH_SHORT).show();
                                }

                                // On API 23+ the system calls this overload, which passes its
                                // values on to the older one.
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                                    // Forward to the older overload so both report the error the same way
                                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                                }

                            });
                            // The "data" field is the HTML page itself and is loaded as content,
                            // not fetched as a URL.
                            webViewPayment.loadData(jsonObject.getString("data"), "text/html", "UTF-8");
                        } else {
                            utils.dismissProgressDialog();
                            Toast.makeText(PaymentSelectionActivity.this, "No Cart Item...", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        utils.dismissProgressDialog();
                        e.printStackTrace();
                        Toast.makeText(PaymentSelectionActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                class MyJavaScriptInterface {
                    @JavascriptInterface
                    public void processHTML(final String html) {
                        // WebView calls this on its JavaBridge thread; views and dialogs need the UI thread
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Matches run in the order "Failure", "Success", "Aborted" and the
                                // first hit wins, so a page containing both "Failure" and
                                // "Success" reports a decline. No match leaves the unknown
                                // message.
                                webViewPayment.setVisibility(View.GONE);
                                String response = "Transaction Status Unknown!";
                                if (html.indexOf("Failure") != -1) {
                                    response = "Transaction Declined!";
                                } else if (html.indexOf("Success") != -1) {
                                    response = "Transaction Successful!";
                                } else if (html.indexOf("Aborted") != -1) {
                                    response = "Transaction Cancelled!";
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivity.this);
                                builder.setTitle("CSPS");
                                builder.setMessage(response);
                                // Confirming the result returns to MainActivity and finishes this
                                // activity.
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent iHome = new Intent(PaymentSelectionActivity.this, MainActivity.class);
                                        startActivity(iHome);
                                        finish();
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utils.dismissProgressDialog();
                    // Concatenating with "" turns a null error message into the text "null"
                    // instead of throwing.
                    Toast.makeText(PaymentSelectionActivity.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", PreferenceHelper.getValue(PaymentSelectionActivity.this, "UserId", ""));
                    params.put("address", address);
                    // Only the card label, in any case, maps to "cc"; every other value, including
                    // an empty one, is posted as "cod".
                    if (selectedItem.equalsIgnoreCase("Credit/Debit Card"))
                        params.put("payment", "cc");
                    else
                        params.put("payment", "cod");

                    // Doubles are joined with a colon, e.g. 12.5 and 77.25 give "12.5:77.25".
                    params.put("user_location", latitude + ":" + longitude);
                    return params;
                }
            };
            // Order creation allows 60 seconds per attempt, longer than the 10 seconds used for
            // the cart requests.
            int socketTimeout = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            queue.add(request);
        } else {
            utils.showNoInternetConnectionDialog(this);
        }
    }

    /**
     * On API 22 and later all cookies are removed without a callback and then flushed to storage.
     * Older versions remove them through a CookieSyncManager sync cycle.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Gives the screen width as a whole percentage of 640, truncated: for example, a width of 1080
     * gives 1.6875, then 168.75, then 168.
     */
    private int getScale() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        Double val = width / 640d;
        val = val * 100d;
        return val.intValue();
    }

    /**
     * Runs after an order succeeds. It fetches the cart again to set the badge count (0 when the
     * status is not "true"), then shows responseObj in an alert whose OK returns to MainActivity.
     */
    public void updateCartProduct(final Context context, String responseObj) {
        if (utils.isNetworkConnected(context)) {
            userCartModelArrayList.clear();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WSConstant.GetCartProduct, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismissed before parsing, so the progress dialog opened by createOrder
                    // closes on every response.
                    utils.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONObject jsonOB = new JSONObject(jsonObject.getString("data"));
                            JSONObject jsonCart = new JSONObject(jsonOB.getString("cart"));
                            MainActivity.cart_count = jsonCart.length();
                            MainActivity.setCartCount(context);
                        } else {
                            MainActivity.cart_count = 0;
                            MainActivity.setCartCount(context);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivity.this);
                        builder.setTitle("CSPS");
                        // The message is the "data" string from the create-order response, shown
                        // whatever the cart status was.
                        builder.setMessage(responseObj);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent iHome = new Intent(PaymentSelectionActivity.this, MainActivity.class);
                                startActivity(iHome);
                                finish();
                            }
                        });
                        builder.show();
                    } catch (JSONException e) {
                        utils.dismissProgressDialog();
                        e.printStackTrace();
                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utils.dismissProgressDialog();
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", PreferenceHelper.getValue(context, "UserId", ""));
                    return params;
                }
            };
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            RequestQueue requestQueue = Volley.newRequestQueue(PaymentSelectionActivity.this);
            requestQueue.add(stringRequest);
        } else
            utils.showNoInternetConnectionDialog(context);
    }

    /**
     * Posts the part of orderID before the first underscore, e.g. "1234_ab" sends "1234"; an id
     * without an underscore is sent whole.
     */
    public void removeOrder(final Context context) {
        String[] ordArray = orderID.split("_");
        if (utils.isNetworkConnected(context)) {
            userCartModelArrayList.clear();
            Log.e("CSPS: ", "Delete request: " + WSConstant.RemoveOrder + "?order_id=" + ordArray[0]);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WSConstant.RemoveOrder, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("CSPS: ", "Delete Response: " + response);
                    // Any progress dialog is dismissed first; the status is read after that.
                    utils.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {

                        } else {

                        }
                    } catch (JSONException e) {
                        utils.dismissProgressDialog();
                        e.printStackTrace();
                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utils.dismissProgressDialog();
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("order_id", ordArray[0]);
                    return params;
                }
            };
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            RequestQueue requestQueue = Volley.newRequestQueue(PaymentSelectionActivity.this);
            requestQueue.add(stringRequest);
        } else
            utils.showNoInternetConnectionDialog(context);
    }

}
