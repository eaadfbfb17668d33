/*
 * Shows one order's items and total from the arguments OrderHistoryFragment passes in, and lets
 * the user cancel the order. The cancel button is hidden when the status is "cancelled" or
 * "completed". Otherwise a tap posts the order id to WSConstant.CancelOrder. On success this
 * screen is replaced by a new OrderHistoryFragment, which fetches the order list again.
 */
package com.evlator.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.evlator.Adapter.OrderHistoryItemAdapter;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.Model.OrderHistoryItemModel;
import com.evlator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryItemFragment extends Fragment {


    ListView lvOrderHistoryItem;
    TextView txtTotal;
    Button btnCancelOrder;
    Activity activity;
    Utils utils;

    /**
     * Built in initView from the "item" argument and attached to the list in actionView, so
     * initView must run first.
     */
    OrderHistoryItemAdapter orderHistoryItemAdapter;

    public OrderHistoryItemFragment() {
        // Required empty public constructor
    }

    //--------------------------onCreateView----------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_history_item, container, false);
        initView(view);
        actionView();

        return view;
    }

    private void initView(View view) {

        activity = getActivity();
        utils = new Utils(activity);
        lvOrderHistoryItem = view.findViewById(R.id.lvOrderHistoryItem);
        txtTotal = view.findViewById(R.id.txtTotal);
        btnCancelOrder = view.findViewById(R.id.btnCancelOrder);

        // This is the list OrderHistoryFragment put under "item"; the fragment needs arguments,
        // since getArguments() is dereferenced directly.
        ArrayList<OrderHistoryItemModel> orderHistoryItemModelArrayList = (ArrayList<OrderHistoryItemModel>) getArguments().getSerializable("item");

        orderHistoryItemAdapter = new OrderHistoryItemAdapter(activity, orderHistoryItemModelArrayList);

    }

    private void actionView() {

        lvOrderHistoryItem.setAdapter(orderHistoryItemAdapter);
        // The total is shown exactly as it was passed; for example, "1250" becomes "Total ₹1250".
        txtTotal.setText("Total ₹" + getArguments().getString("total"));

        // The comparison is exact and case-sensitive, so any other status string, such as
        // "pending", leaves the button visible.
        if (getArguments().getString("status").equals("cancelled") || getArguments().getString("status").equals("completed")) {
            btnCancelOrder.setVisibility(View.GONE);
        } else {
            btnCancelOrder.setVisibility(View.VISIBLE);
        }

        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The order id is read from the arguments each time the button is tapped.
                cancelOrder(getArguments().getString("orderId"));
            }
        });

    }

    //------------------------------------------------------------------------------------
    //-------------------------------Cancel Order-----------------------------------------
    //------------------------------------------------------------------------------------

    private void cancelOrder(final String orderId) {

        if (utils.isNetworkConnected(activity)) {

            utils.showProgressDialog(activity, getString(R.string.please_wait));

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    WSConstant.CancelOrder,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            utils.dismissProgressDialog();
                            Log.e("CSPS: ", "Cancel Order Response: " + response);

                            try {

                                JSONObject object = new JSONObject(response);

                                // Only the string "true" counts as success; otherwise the server's
                                // "data" text is shown and the screen stays as it is.
                                if (object.getString("status").equals("true")) {

                                    Toast.makeText(activity, "" + object.getString("data"), Toast.LENGTH_LONG).show();

                                    Fragment fragment = new OrderHistoryFragment();

                                    // The user may have left this screen, or the app, before the answer
                                    if (isAdded()) {
                                        // The refreshed order list goes on the back stack, so Back
                                        // returns to this item screen as it was before the cancel.
                                        getFragmentManager().beginTransaction()
                                                .replace(R.id.content_frame, fragment)
                                                .addToBackStack(fragment.toString())
                                                .commitAllowingStateLoss();
                                    }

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
                        public void onErrorResponse(VolleyError error) {
                            utils.dismissProgressDialog();
                            Toast.makeText(activity, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    // The request body carries only the order id passed in from the arguments.
                    params.put("order_id", orderId);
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
