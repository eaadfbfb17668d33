/*
 * Splash screen that starts the messaging service, fetches the device's messaging token in the
 * background and then opens the main screen. When the fetch succeeds, the token is stored in
 * preferences under "token"; routing does not wait for it. For a logged-in user the cart is
 * fetched first, so the main screen's static cart count is set before it opens. Other users reach
 * the main screen after a two second delay, or get a retry dialog when offline.
 */
package com.evlator.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.MyFirebaseMessagingService;
import com.evlator.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private String token;
    Utils utils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initView();
        actionView();
    }

    /**
     * Starts the messaging service and turns on automatic messaging initialization before
     * actionView requests the token.
     */
    private void initView() {
        utils= new Utils(this);
        startService(new Intent(SplashActivity.this, MyFirebaseMessagingService.class));
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    private void actionView() {

        // Runs asynchronously; a failure is only logged, which leaves any earlier stored token in
        // place, and the result may arrive after the splash has finished.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.e("CSPS--->", "getInstanceId failed", task.getException());
                            return;
                        }

                        token = task.getResult().getToken();
                        Log.e("CSPS--->","Token received");
                        PreferenceHelper.setValue(SplashActivity.this, "token", token);
                    }
                });
        // Logs each extra on the launching intent by key; Bundle.getString gives null for values
        // that are not strings.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Log.e("CSPS--->", "Key-->" + key + " : Value-->" + getIntent().getExtras().getString(key));
            }
        }

        // IsLogin chooses the route: logged-in users wait on the cart request, others on a fixed
        // delay.
        if (PreferenceHelper.getBooleanValue(this, "IsLogin", false)) {
            getCartProduct();
        } else {
            checkFirstTimeOrNot();
        }
    }

    private void checkFirstTimeOrNot() {
        if (utils.isNetworkConnected(this)) {
            // Holds the splash for 2000 ms, then opens MainActivity and finishes, so pressing back
            // does not return here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);

        } else {
            showNoInternetConectionDialog();
        }
    }

    private void showNoInternetConectionDialog() {
        // The dialog can't be cancelled, so Retry is the only way out; it reruns the connectivity
        // check and shows this dialog again while still offline.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Internet not available, Cross check your internet connectivity and try again")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkFirstTimeOrNot();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .show();
    }

    private void getCartProduct() {
        if (utils.isNetworkConnected(SplashActivity.this)) {
            StringRequest getCartProductRequest = new StringRequest(Request.Method.POST, WSConstant.GetCartProduct, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("CSPS: ", "response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONObject cartDatajsonObject = new JSONObject(jsonObject.getString("data"));
                            JSONObject jsonObjectCartProduct = new JSONObject(cartDatajsonObject.getString("cart"));
                            // The number of keys in the cart object becomes the cart count, so a
                            // cart object with two keys gives 2; a status other than "true" sets 0
                            // and still opens the main screen.
                            MainActivity.cart_count = jsonObjectCartProduct.length();
                        } else {
                            MainActivity.cart_count = 0;
                        }

                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        // After a parse error, as after a network error, only a toast is shown and
                        // the splash stays open without moving on.
                        e.printStackTrace();
                        Toast.makeText(SplashActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("CSPS: ", "Error: " + error.getMessage());
                    Toast.makeText(SplashActivity.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", PreferenceHelper.getValue(SplashActivity.this, "UserId", ""));
                    Log.e("CSPS: ", "Param: " + params);
                    return params;
                }
            };

            // 10 second timeout with one retry, as in the other requests.
            getCartProductRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            Volley.newRequestQueue(this).add(getCartProductRequest);
        } else {
            // When offline on this path, the splash finishes right after showing the shared
            // dialog, unlike the retry dialog used for users who are not logged in.
            utils.showNoInternetConnectionDialog(this);
            finish();
        }
    }
}
