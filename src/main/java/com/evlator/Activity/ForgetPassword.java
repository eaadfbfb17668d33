/*
 * Takes one field and posts it to the reset endpoint under the key "email", though the prompt also
 * accepts a username. The click handler only checks that the field is not empty. forgetPassword
 * then checks the network, shows the progress dialog and queues a Volley POST. Both the success
 * and error listeners close the dialog before showing a toast, and the screen stays open either
 * way.
 */
package com.evlator.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to reset the password of the account with the given email or username, and
 * shows its answer.
 */
public class ForgetPassword extends AppCompatActivity {

    EditText edtEmail;
    Button btnSubmit;
    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        utils = new Utils(this);
        edtEmail = findViewById(R.id.edtEmail);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; a field of spaces counts as text and is sent.
                if (edtEmail.getText().toString().equals("")) {
                    Toast.makeText(ForgetPassword.this, "Enter Email or Username...", Toast.LENGTH_LONG).show();
                } else {
                    forgetPassword();
                }
            }
        });
    }

    private void forgetPassword() {
        if (utils.isNetworkConnected(this)) {
            // The dialog is not cancelable, so it stays until one of the two listeners dismisses
            // it.
            utils.showProgressDialog(this, getString(R.string.please_wait));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WSConstant.ForgetPassword, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    utils.dismissProgressDialog();
                    try {
                        // Whatever the status, the server's "data" text is what the user sees; a
                        // body without it, or one that is not JSON, lands in the catch.
                        Toast.makeText(ForgetPassword.this, "" + new JSONObject(response).getString("data"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ForgetPassword.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utils.dismissProgressDialog();
                    // The "" + prefix turns a null error message into the text "null" instead of
                    // passing null to the toast.
                    Toast.makeText(ForgetPassword.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Read when Volley builds the request body, so the text in the field at send
                    // time is what gets posted.
                    params.put("email", edtEmail.getText().toString());
                    return params;
                }
            };
            // Up to two attempts: the first waits 10 s, and with a multiplier of 1.0 Volley adds
            // the same again, so the retry waits 20 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            Volley.newRequestQueue(this).add(stringRequest);
        } else {
            // Nothing is sent and the field keeps its text.
            utils.showNoInternetConnectionDialog(this);
        }
    }
}
