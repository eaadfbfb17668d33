/*
 * Lists the logged-in user's orders and opens one order's items when it is tapped. getOrder posts
 * the stored UserId, walks each key of the returned "data" object and fills
 * orderHistoryModelArrayList, which the adapter shows and the click handler reads by position. The
 * click handler turns the chosen order's item array into OrderHistoryItemModel entries and hands
 * them, with the total, order id and status, to OrderHistoryItemFragment. When IsLogin is false,
 * no request is made and only a toast appears.
 */
package com.evlator.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Adapter.OrderHistoryAdapter;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.Model.OrderHistoryItemModel;
import com.evlator.Model.OrderHistoryModel;
import com.evlator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryFragment extends Fragment {

    Activity activity;
    Utils utils;
    ListView lvOrderHistory;

    OrderHistoryModel orderHistoryModel;
    /**
     * Filled by getOrder and read by position in the click handler, so the adapter rows and this
     * list share one order.
     */
    ArrayList<OrderHistoryModel> orderHistoryModelArrayList = new ArrayList<>();

    OrderHistoryItemModel orderHistoryItemModel;
    /**
     * Reused on every tap: it is cleared, refilled from the tapped order, and then placed in the
     * next fragment's Bundle.
     */
    ArrayList<OrderHistoryItemModel> orderHistoryItemModelArrayList = new ArrayList<>();

    public OrderHistoryFragment() {
        // Required empty public constructor
    }

    //--------------------------onCreateView----------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_history, container, false);
        initView(view);
        actionView();

        return view;
    }

    private void initView(View view) {
        activity = getActivity();
        utils = new Utils(activity);
        lvOrderHistory = view.findViewById(R.id.lvOrderHistory);
    }

    private void actionView() {

        // The order request needs a saved UserId, so it runs only when the IsLogin preference is
        // true.
        if (PreferenceHelper.getBooleanValue(activity, "IsLogin", false)) {
            getOrder();
        } else {
            Toast.makeText(activity, "Please Login", Toast.LENGTH_LONG).show();
        }

        // The listener is attached even when no one is logged in; the list then has no rows to
        // tap.
        lvOrderHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Log.e("CSPS: ", "Order Item Click...");

                // Cleared first so that items from an earlier tapped order are not carried along.
                orderHistoryItemModelArrayList.clear();

                // getItemArray() holds the "items" array kept from the response, so an order with
                // 3 items yields 3 entries. An item missing product, image or quantity is skipped
                // alone; the other items are still added.
                for (int j = 0; j < orderHistoryModelArrayList.get(position).getItemArray().length(); j++) {

                    try {

                        JSONObject object = (JSONObject) orderHistoryModelArrayList.get(position).getItemArray().get(j);

                        orderHistoryItemModel = new OrderHistoryItemModel(
                                object.getString("product"),
                                object.getString("image"),
                                object.getString("quantity")
                        );

                        orderHistoryItemModelArrayList.add(orderHistoryItemModel);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The keys item, total, orderId and status are the ones OrderHistoryItemFragment
                // reads back from its arguments.
                Fragment fragment = new OrderHistoryItemFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", orderHistoryItemModelArrayList);
                bundle.putSerializable("total", orderHistoryModelArrayList.get(position).getTotal());
                bundle.putSerializable("orderId", orderHistoryModelArrayList.get(position).getOrderId());
                bundle.putSerializable("status", orderHistoryModelArrayList.get(position).getStatus());
                fragment.setArguments(bundle);

                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(fragment.toString())
                        .commit();
            }
        });
    }

    //------------------------------------------------------------------------------------
    //-------------------------------get Order--------------------------------------------
    //------------------------------------------------------------------------------------

    private void getOrder() {

        if (utils.isNetworkConnected(activity)) {

            // Cleared before the request, so fetching again does not append to the rows from the
            // last fetch.
            orderHistoryModelArrayList.clear();
            utils.showProgressDialog(activity, getString(R.string.please_wait));

            RequestQueue requestQueue = Volley.newRequestQueue(activity);

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    WSConstant.GetOrder,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            utils.dismissProgressDialog();
                            Log.e("CSPS: ", "Response: " + response);

                            try {

                                JSONObject object = new JSONObject(response);

                                if (object.getString("status").equals("true")) {

                                    JSONObject data = new JSONObject(object.getString("data"));
                                    // Each key of data maps to one order object; the keys
                                    // themselves are used only to look up those objects.
                                    Iterator<String> iter = data.keys();

                                    while (iter.hasNext()) {

                                        String key = iter.next();
                                        JSONObject value = data.getJSONObject(key);

                                        // A missing items, order_id, status or total key throws
                                        // and ends the loop in the catch; the orders added before
                                        // it stay in the list.
                                        JSONArray jsonArray = value.getJSONArray("items");

                                        orderHistoryModel = new OrderHistoryModel(
                                                data.getJSONObject(key).getString("order_id"),
                                                data.getJSONObject(key).getString("status"),
                                                data.getJSONObject(key).getString("total"),
                                                jsonArray
                                        );

                                        orderHistoryModelArrayList.add(orderHistoryModel);

                                        // The adapter is rebuilt after each order is added, so the
                                        // last pass shows every parsed order. An empty data object
                                        // leaves the list without an adapter.
                                        OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(activity, orderHistoryModelArrayList);
                                        lvOrderHistory.setAdapter(orderHistoryAdapter);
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

                    Log.e("User ID-->", PreferenceHelper.getValue(activity, "UserId", ""));

                    Map<String, String> params = new HashMap<String, String>();
                    // The user is identified only by the UserId preference that the login response
                    // saved.
                    params.put("user_id", PreferenceHelper.getValue(activity, "UserId", ""));
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);

        } else {
            utils.showNoInternetConnectionDialog(activity);
        }

    }
}
