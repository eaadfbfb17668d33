/*
 * The Register button first runs doValidation, which checks the fields in order and toasts the
 * first problem; only a complete form reaches doRegister. doRegister posts the username, email,
 * phone and password to the register endpoint and toasts the server's "data" text whatever the
 * outcome. On a true status it pops the back stack, closing this form.
 */
package com.evlator.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
 * New account form. On success it goes back to LoginFragment, where the account can log in.
 */
public class RegisterFragment extends Fragment {

    Activity activity;
    Utils utils;
    EditText edtUsername, edtEmail, edtMobileNumber, edtPassword, edtConfirmPassword;
    Button btnRegister;

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        activity = getActivity();
        utils = new Utils(activity);
        edtUsername = view.findViewById(R.id.edtUsername);
        edtEmail = view.findViewById(R.id.edtEmail);
        edtMobileNumber = view.findViewById(R.id.edtMobileNumber);
        edtPassword = view.findViewById(R.id.edtPassword);
        edtConfirmPassword = view.findViewById(R.id.edtConfirmPassword);
        btnRegister = view.findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doValidation();
            }
        });
        return view;
    }

    /**
     * Fields are checked top to bottom and the first failure wins: with both username and email
     * empty, only "Enter Username..." shows.
     */
    private void doValidation() {
        // An empty message means every check passed.
        String message = "";
        // Only fully empty text fails; nothing is trimmed, and email and phone get no format
        // check.
        if (edtUsername.getText().toString().equals("")) {
            message = "Enter Username...";
        } else if (edtEmail.getText().toString().equals("")) {
            message = "Enter Email...";
        } else if (edtMobileNumber.getText().toString().equals("")) {
            message = "Enter Mobile Number...";
        } else if (edtPassword.getText().toString().equals("")) {
            message = "Enter Password...";
        } else if (edtConfirmPassword.getText().toString().equals("")) {
            message = "Enter Confirm Password...";
        } else if (!edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
            message = "Password and Confirm Password do not match...";
        }

        if (message.equals("")) {
            doRegister();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    private void doRegister() {
        if (utils.isNetworkConnected(activity)) {
            // The form is not cleared or disabled; the non-cancelable dialog is what blocks a
            // second tap while the request runs.
            utils.showProgressDialog(activity, getString(R.string.please_wait));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WSConstant.Register, new Response.Listener<String>() {
                @Override
                public void onResponse(String strResponse) {
                    utils.dismissProgressDialog();
                    try {
                        JSONObject object = new JSONObject(strResponse);
                        // The toast runs before the status check, so success and rejection alike
                        // show the server's text.
                        Toast.makeText(activity, "" + object.getString("data"), Toast.LENGTH_LONG).show();
                        // The user may have left this screen before the answer
                        if (object.getString("status").equals("true") && isAdded()) {
                            // Undoes the latest back-stack transaction, which returns to the
                            // previous screen when this form was the last one added.
                            getFragmentManager().popBackStack();
                        }
                    } catch (JSONException e) {
                        // A body without "data" lands here before any status check; one with
                        // "data" but no "status" lands here after its toast.
                        e.printStackTrace();
                        Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    utils.dismissProgressDialog();
                    Toast.makeText(activity, "" + volleyError.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Read when Volley builds the body; the confirm field is checked above but not
                    // sent.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", edtUsername.getText().toString());
                    params.put("email", edtEmail.getText().toString());
                    params.put("phone", edtMobileNumber.getText().toString());
                    params.put("password", edtPassword.getText().toString());
                    return params;
                }
            };
            // Same policy as the other screens: a 10 s attempt and one retry at 20 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            Volley.newRequestQueue(activity).add(stringRequest);
        } else {
            // Nothing is sent, and the form keeps its text.
            utils.showNoInternetConnectionDialog(activity);
        }
    }
}
