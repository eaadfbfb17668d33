/*
 * Shows products from a server in a two-column grid, loaded either by category or by a search
 * query. The user can narrow the grid by model and brand in a dialog, by typing in the
 * options-menu search view, or by speaking. onCreateView runs initView and then actionView, which
 * picks getProducts or getSearchProducts from the arguments. Both loaders parse the response into
 * productModelArrayList plus the attributes and brands JSON, then call setProducts. setProducts
 * and the dialog's Set button rebuild the shown subset and install a new ProductAdapter whose
 * Filter handles typed and spoken queries. Model and brand choices persist as preference indices
 * and names shared by setProducts, the dialog and both reset buttons, and onStop saves a scroll
 * position that setProducts restores.
 */
package com.evlator.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Adapter.ProductAdapter;
import com.evlator.Extra.ItemOffsetDecoration;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.Model.ProductModel;
import com.evlator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProductFragment extends Fragment {

    /**
     * Captured in initView and used as the context for every request, toast, preference read,
     * dialog adapter and product adapter in this class.
     */
    Activity activity;
    FragmentManager fragmentManager;
    Utils utils;
    /**
     * Full result of the last load. Each load clears it before requesting, and it is only read
     * when filtering, never narrowed in place, so every filter starts again from the complete set.
     */
    ArrayList<ProductModel> productModelArrayList = new ArrayList<>();
    /**
     * Subset currently handed to the adapter. setProducts and the dialog's Set button clear it and
     * refill it from productModelArrayList with new ProductModel copies.
     */
    ArrayList<ProductModel> filterProductModelArrayList = new ArrayList<>();
    /**
     * Scratch reference reassigned for each product built while parsing or filtering, so after a
     * loop it holds only the last one created.
     */
    ProductModel productModel;
    ProductAdapter productAdapter;
    /**
     * attributesObject maps each company name to an array of objects with a "name" field, which
     * feed the company and model spinners. brandObject is read for its "Brand" array, which feeds
     * the brand spinner. attributesObject stays null until a load succeeds, and the filter button
     * checks that before opening the dialog.
     */
    JSONObject attributesObject, brandObject;

    /**
     * Being static, these two views are shared by every instance, so each new view creation
     * overwrites them with its own views.
     */
    public static RecyclerView rvProducts;
    public static Button btnReset;
    LinearLayout llVoiceSearch, llFilter;
    SearchView searchView;

    /**
     * Filter of the adapter most recently installed. It stays null until setProducts or the Set
     * button first creates an adapter, so typed and spoken queries are ignored before the first
     * load finishes.
     */
    Filter filter;
    /**
     * An empty categoryId switches the fragment to search mode, in which search holds the query
     * taken from the arguments.
     */
    String categoryId = "", search = "";
    /**
     * Request code passed to startActivityForResult for speech recognition and matched in
     * onActivityResult to pick out its result.
     */
    private final int REQ_CODE = 100;

    /**
     * Backing lists for the company, model and brand spinners. Each list starts with an "All ..."
     * entry at index 0, so a saved index of 0 means no restriction on that field.
     */
    ArrayList<String> companyList = new ArrayList<>(),
            brandList = new ArrayList<>(), modelList = new ArrayList<>();

    public ProductFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_product, container, false);
        // Without this call onCreateOptionsMenu would not be called, and the search view that
        // feeds the adapter filter would never appear.
        setHasOptionsMenu(true);

        // initView must run before actionView, which attaches listeners to the views looked up
        // here and starts a load that needs utils and activity.
        initView(v);
        actionView();

        return v;
    }

    /**
     * Looks up the views and adds item spacing. The reset button starts hidden and appears only
     * when the dialog's Set button leaves no matching products.
     */
    private void initView(View v) {
        activity = getActivity();
        fragmentManager = getFragmentManager();
        utils = new Utils(activity);

        rvProducts = v.findViewById(R.id.rvProducts);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(activity, R.dimen.fiveDP);
        // The decoration is added to the newly inflated RecyclerView, so each view creation adds
        // exactly one.
        rvProducts.addItemDecoration(itemOffsetDecoration);

        llVoiceSearch = v.findViewById(R.id.llVoiceSearch);
        llFilter = v.findViewById(R.id.llFilter);
        btnReset = v.findViewById(R.id.btnReset);
        btnReset.setVisibility(View.GONE);
    }

    /**
     * Chooses the loader from the arguments and wires the three buttons. It needs arguments with a
     * non-null "CategoryId", because equals is called on that value directly.
     */
    private void actionView() {
        Bundle bundle = getArguments();
        categoryId = bundle.getString("CategoryId");
        // For example, a CategoryId of "" with Search "shoes" posts "shoes" as the search text,
        // while a CategoryId of "7" posts cat_id "7" and ignores Search.
        if (categoryId.equals("")) {
            search = bundle.getString("Search");
            getSearchProducts(bundle.getString("Search"));
        } else {
            getProducts();
        }

        llVoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Free-form speech in the device's default locale. The recognized phrases come
                // back through onActivityResult under REQ_CODE.
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                i.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

                try {
                    startActivityForResult(i, REQ_CODE);
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(activity, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
                }
            }
        });

        llFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's lists come with the products, so it waits for a successful load
                if (attributesObject != null) {
                    showPriceFilterDialog(activity, "CSPS", "Price Filter");
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves index 0 and an empty name for all three fields, which setProducts reads as
                // no model or brand restriction, so the full loaded list is shown again.
                PreferenceHelper.setIntValue(activity, "Company", 0);
                PreferenceHelper.setIntValue(activity, "Model", 0);
                PreferenceHelper.setIntValue(activity, "Brand", 0);
                PreferenceHelper.setValue(activity, "CompanyName", "");
                PreferenceHelper.setValue(activity, "ModelName", "");
                PreferenceHelper.setValue(activity, "BrandName", "");

                setProducts();
            }
        });
    }

    /**
     * Loads products for categoryId. The list is cleared at once, but it is refilled only inside
     * onResponse, so until then it stays empty.
     */
    private void getProducts() {
        productModelArrayList.clear();

        // When there is no connection, only a dialog is shown and no request is made, so the grid
        // keeps whatever adapter it already had.
        if (utils.isNetworkConnected(activity)) {
            utils.showProgressDialog(activity, getString(R.string.please_wait));

            // A new request queue is created on every call rather than shared between loads.
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            String url = WSConstant.GetProducts;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    utils.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // status is compared as the text "true". Any other value shows the
                        // response's "data" as a toast, and setProducts is not called.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Log.e("Short Description-->", obj.getString("short"));
                                String strModel = "";
                                int iMinQty = 1;

                                // A model reading as the text "null" is stored as an empty string,
                                // so the filter's contains tests see no model text.
                                if (obj.getString("models").equals("null")) {
                                    strModel = "";
                                } else {
                                    strModel = obj.getString("models");
                                }

                                // An empty minQty defaults to 1; otherwise the text is parsed, so
                                // "5" gives 5.
                                if (obj.getString("minQty").equals("")) {
                                    iMinQty = 1;
                                } else {
                                    iMinQty = Integer.parseInt(obj.getString("minQty"));
                                }

                                // Constructor order is id, name, content, image, regular price,
                                // offer price, model, brand, tiered price, percentage off and
                                // minimum quantity. The copies made in setProducts and the Set
                                // button pass the getters in the same order.
                                productModel = new ProductModel(obj.getString("id"), obj.getString("name"), obj.getString("cotent"),
                                        obj.getString("image"), obj.getString("regular_price"), obj.getString("offer_price"),
                                        strModel, obj.getString("brand"), obj.getString("tierd_price"), obj.getString("percentage_off"),
                                        iMinQty);
                                productModelArrayList.add(productModel);
                            }
                            // "attributes" is required. If it is missing, the JSONException
                            // handler runs, so products already parsed stay in the list but
                            // setProducts is not called and the grid is not refreshed.
                            attributesObject = jsonObject.getJSONObject("attributes");
                            // A null or absent "brands" leaves an empty object. Reading "Brand"
                            // from it then throws inside the model listener, so the brand spinner
                            // offers only "All Brands".
                            if (jsonObject.isNull("brands")) {
                                brandObject = new JSONObject();
                            } else {
                                brandObject = new JSONObject();
                                brandObject = jsonObject.getJSONObject("brands");
                            }

                            // Shows the new list through setProducts, which reapplies any saved
                            // model and brand choice and the saved scroll position.
                            setProducts();
                        } else {
                            Toast.makeText(activity, "" + jsonObject.getString("data"), Toast.LENGTH_LONG).show();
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
                            //This code is executed if there is an error.
                            utils.dismissProgressDialog();
                            // Only an error that carries a response body shows a toast. A timeout
                            // or a failure with no response just closes the progress dialog.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null) {
                                String jsonError = new String(networkResponse.data);
                                Log.e("log error", jsonError);

                                utils.dismissProgressDialog();
                                Toast.makeText(activity, "" + jsonError, Toast.LENGTH_LONG).show();
                            }
                        }
                    }) {
                // Volley calls this when it builds the body, so categoryId is read at send time
                // and posted as form field cat_id.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("cat_id", categoryId);
                    return params;
                }
            };
            // 10-second timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } else {
            utils.showNoInternetConnectionDialog(activity);
        }
    }

    /**
     * This uses the same parsing as getProducts but posts the query as "search". The parameter
     * shadows the field of the same name.
     */
    private void getSearchProducts(final String search) {
        productModelArrayList.clear();

        if (utils.isNetworkConnected(activity)) {
            utils.showProgressDialog(activity, getString(R.string.please_wait));

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            String url = WSConstant.GetSearchProduct;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    utils.dismissProgressDialog();
                    // Logs the raw response before parsing, which this search loader does and the
                    // category loader does not.
                    Log.e("CSPS: ", "onResponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Here too, only the text "true" counts as success, and any other status
                        // shows "data" as a toast.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String strModel = "";
                                int iMinQty = 1;

                                if (obj.getString("models").equals("null")) {
                                    strModel = "";
                                } else {
                                    strModel = obj.getString("models");
                                }

                                if (obj.getString("minQty").equals("")) {
                                    iMinQty = 1;
                                } else {
                                    iMinQty = Integer.parseInt(obj.getString("minQty"));
                                }

                                productModel = new ProductModel(obj.getString("id"), obj.getString("name"), obj.getString("cotent"),
                                        obj.getString("image"), obj.getString("regular_price"), obj.getString("offer_price"),
                                        strModel, obj.getString("brand"), obj.getString("tierd_price"), obj.getString("percentage_off"),
                                        iMinQty);
                                productModelArrayList.add(productModel);
                            }

                            // As with the category load, a missing "attributes" sends control to
                            // the JSON handler before setProducts is reached.
                            attributesObject = jsonObject.getJSONObject("attributes");
                            if (jsonObject.isNull("brands")) {
                                brandObject = new JSONObject();
                            } else {
                                brandObject = new JSONObject();
                                brandObject = jsonObject.getJSONObject("brands");
                            }

                            setProducts();
                        } else {
                            Toast.makeText(activity, "" + jsonObject.getString("data"), Toast.LENGTH_LONG).show();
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
                            //This code is executed if there is an error.
                            utils.dismissProgressDialog();
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null) {
                                String jsonError = new String(networkResponse.data);
                                Log.e("log error", jsonError);

                                utils.dismissProgressDialog();
                                Toast.makeText(activity, "" + jsonError, Toast.LENGTH_LONG).show();
                            }
                        }
                    }) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Posts the method parameter, which actionView passes from the same "Search"
                    // argument it also stores in the field.
                    params.put("search", search);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } else {
            utils.showNoInternetConnectionDialog(activity);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the search menu and sets up its SearchView to start expanded, with a submit
        // button.
        inflater.inflate(R.menu.menusearch, menu);

        menu.findItem(R.id.action_search);

        // The action view must be a SearchView, since it is cast directly.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        // Each text change is sent to the current adapter's filter, so the grid narrows as the
        // user types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter exists only once the product list has been loaded
                if (filter != null) {
                    filter.filter(newText);
                }
                // Returning true marks the text change as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView run its default action on submit. Filtering
                // has already happened as the text changed.
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps the SearchView's default close behaviour of clearing and
                // dismissing it.
                return false;
            }
        });

    }

    /**
     * Builds a dialog with three chained spinners: company, then model, then brand. Each selection
     * saves its index and name to preferences. The caller must make sure attributesObject is
     * non-null, because it is read without a check.
     */
    public void showPriceFilterDialog(Context context, String title, String message) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_price_filter);
        dialog.setTitle(title);

        // A transparent background inset by 20 pixels lets the layout's own background show, with
        // a margin around it.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 20);
        dialog.getWindow().setBackgroundDrawable(insetDrawable);
        dialog.setCanceledOnTouchOutside(true);

        // Copies the window's current attributes, then sets full width, content height and centred
        // gravity, so the dialog spans the screen horizontally.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        //Spinner
        final Spinner spnCompany = dialog.findViewById(R.id.spnCompany);
        final Spinner spnModel = dialog.findViewById(R.id.spnModel);
        final Spinner spnBrand = dialog.findViewById(R.id.spnBrand);

        // The company list is rebuilt on each open: "All Company" first, then the keys of
        // attributesObject in the order its iterator returns them.
        companyList.clear();
        companyList.add("All Company");
        Iterator<String> keys = attributesObject.keys();
        while (keys.hasNext()) {
            String keyValue = keys.next();
            companyList.add(keyValue);
        }
        ArrayAdapter companyAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, companyList);
        spnCompany.setAdapter(companyAdapter);
        // Restores the saved company. Spinner reports the initial selection to its listener once
        // the dialog lays out, and that fills the model list.
        spnCompany.setSelection(PreferenceHelper.getIntValue(activity, "Company", 0));
        spnCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String item = adapterView.getItemAtPosition(position).toString();
                // The saved model index belongs to the saved company only
                boolean sameCompany = position == PreferenceHelper.getIntValue(activity, "Company", 0);

                // Saved only after sameCompany has been read. Swapping the order would make the
                // comparison always true and carry a model index over to another company.
                PreferenceHelper.setIntValue(activity, "Company", position);
                PreferenceHelper.setValue(activity, "CompanyName", item);

                modelList.clear();
                modelList.add("All Models");

                // For example, with Company 2 and Model 3 saved, reopening selects company 2 and
                // restores model 3. Picking company 1 resets the model to 0, and "All Company"
                // offers only "All Models".
                if (!item.equals("All Company")) {
                    try {
                        // Each entry in the company's array supplies a "name" for the model list.
                        // A JSON error stops the loop and keeps the names added so far.
                        JSONArray jsonArray = attributesObject.getJSONArray(item);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            modelList.add(obj.getString("name"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ArrayAdapter modelAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, modelList);
                    spnModel.setAdapter(modelAdapter);
                    spnModel.setSelection(sameCompany ? PreferenceHelper.getIntValue(activity, "Model", 0) : 0);
                } else {
                    ArrayAdapter modelAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, modelList);
                    spnModel.setAdapter(modelAdapter);
                    spnModel.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The brand list is rebuilt from brandObject on every model change. The chosen
                // model does not affect which brands are listed.
                brandList.clear();
                brandList.add("All Brands");
                String item = adapterView.getItemAtPosition(position).toString();

                PreferenceHelper.setIntValue(activity, "Model", position);
                PreferenceHelper.setValue(activity, "ModelName", item);

                try {
                    // Without a "Brand" array, the JSONException is caught and the spinner offers
                    // only "All Brands".
                    JSONArray jsonArray = brandObject.getJSONArray("Brand");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        brandList.add(obj.getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ArrayAdapter brandAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, brandList);
                spnBrand.setAdapter(brandAdapter);
                // Restores the saved brand index on every model change, including the one Spinner
                // reports when the dialog first lays out.
                spnBrand.setSelection(PreferenceHelper.getIntValue(activity, "Brand", 0));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String item = adapterView.getItemAtPosition(position).toString();
                // Only saves the choice. Filtering waits for Set or Reset.
                PreferenceHelper.setIntValue(activity, "Brand", position);
                PreferenceHelper.setValue(activity, "BrandName", item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Button
        Button btnSet = dialog.findViewById(R.id.btnSet);
        // Set closes the dialog and filters the full list into a new adapter.
        btnSet.setText("Set");
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The subset is rebuilt from the full list, not from the current subset, so
                // earlier choices never stack.
                filterProductModelArrayList.clear();
                for (int i = 0; i < productModelArrayList.size(); i++) {
                    // This button filters on the spinners' current items, not on the saved
                    // preferences. Both comparisons are case-sensitive: the model uses a substring
                    // test and the brand a whole-string match. setProducts lowercases both sides.
                    if (!spnModel.getSelectedItem().toString().equals("All Models")) {
                        // For example, a selected model "X1" keeps a product whose model is "X1,
                        // X2" but not one whose model is "x1", because this test is
                        // case-sensitive.
                        if (productModelArrayList.get(i).getProductModel().contains(spnModel.getSelectedItem().toString())) {
                            if (!spnBrand.getSelectedItem().toString().equals("All Brands")) {
                                if (productModelArrayList.get(i).getBrand().equals(spnBrand.getSelectedItem().toString())) {
                                    productModel = new ProductModel(productModelArrayList.get(i).getProductId(), productModelArrayList.get(i).getProductName(),
                                            productModelArrayList.get(i).getProductContent(), productModelArrayList.get(i).getProductImage(),
                                            productModelArrayList.get(i).getProductRegularPrice(), productModelArrayList.get(i).getProductOfferPrice(),
                                            productModelArrayList.get(i).getProductModel(), productModelArrayList.get(i).getBrand(), productModelArrayList.get(i).getTierdPrice(),
                                            productModelArrayList.get(i).getPercentageOff(), productModelArrayList.get(i).getMinQty());
                                    filterProductModelArrayList.add(productModel);
                                }
                            } else {
                                productModel = new ProductModel(productModelArrayList.get(i).getProductId(), productModelArrayList.get(i).getProductName(),
                                        productModelArrayList.get(i).getProductContent(), productModelArrayList.get(i).getProductImage(),
                                        productModelArrayList.get(i).getProductRegularPrice(), productModelArrayList.get(i).getProductOfferPrice(),
                                        productModelArrayList.get(i).getProductModel(), productModelArrayList.get(i).getBrand(), productModelArrayList.get(i).getTierdPrice(),
                                        productModelArrayList.get(i).getPercentageOff(), productModelArrayList.get(i).getMinQty());
                                filterProductModelArrayList.add(productModel);
                            }
                        }
                    } else {
                        if (!spnBrand.getSelectedItem().toString().equals("All Brands")) {
                            if (productModelArrayList.get(i).getBrand().equals(spnBrand.getSelectedItem().toString())) {
                                productModel = new ProductModel(productModelArrayList.get(i).getProductId(), productModelArrayList.get(i).getProductName(),
                                        productModelArrayList.get(i).getProductContent(), productModelArrayList.get(i).getProductImage(),
                                        productModelArrayList.get(i).getProductRegularPrice(), productModelArrayList.get(i).getProductOfferPrice(),
                                        productModelArrayList.get(i).getProductModel(), productModelArrayList.get(i).getBrand(), productModelArrayList.get(i).getTierdPrice(),
                                        productModelArrayList.get(i).getPercentageOff(), productModelArrayList.get(i).getMinQty());
                                filterProductModelArrayList.add(productModel);
                            }
                        } else {
                            productModel = new ProductModel(productModelArrayList.get(i).getProductId(), productModelArrayList.get(i).getProductName(),
                                    productModelArrayList.get(i).getProductContent(), productModelArrayList.get(i).getProductImage(),
                                    productModelArrayList.get(i).getProductRegularPrice(), productModelArrayList.get(i).getProductOfferPrice(),
                                    productModelArrayList.get(i).getProductModel(), productModelArrayList.get(i).getBrand(), productModelArrayList.get(i).getTierdPrice(),
                                    productModelArrayList.get(i).getPercentageOff(), productModelArrayList.get(i).getMinQty());
                            filterProductModelArrayList.add(productModel);
                        }
                    }
                }

                // An empty result hides the grid and shows the fragment's reset button, which
                // restores the full list.
                if (filterProductModelArrayList.size() == 0) {
                    btnReset.setVisibility(View.VISIBLE);
                    rvProducts.setVisibility(View.GONE);
                } else {
                    btnReset.setVisibility(View.GONE);
                    rvProducts.setVisibility(View.VISIBLE);
                }

                // A new adapter replaces the old one, and filter is taken from it so later typed
                // or spoken queries search only this subset.
                productAdapter = new ProductAdapter(activity, fragmentManager, filterProductModelArrayList);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
                rvProducts.setLayoutManager(gridLayoutManager);
                rvProducts.setAdapter(productAdapter);

                filter = productAdapter.getFilter();
            }
        });

        // This local button belongs to the dialog layout and shadows the static field of the same
        // name within this method.
        Button btnReset = dialog.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears all saved choices, shows the full list through setProducts, then closes
                // the dialog.
                PreferenceHelper.setIntValue(activity, "Company", 0);
                PreferenceHelper.setIntValue(activity, "Model", 0);
                PreferenceHelper.setIntValue(activity, "Brand", 0);
                PreferenceHelper.setValue(activity, "CompanyName", "");
                PreferenceHelper.setValue(activity, "ModelName", "");
                PreferenceHelper.setValue(activity, "BrandName", "");

                setProducts();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Handles the speech result. The request code is checked and data must be non-null. The first
     * phrase in EXTRA_RESULTS, which recognizers order most likely first, is sent to the filter as
     * if it had been typed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Log.e("CSPS: ", "Result: " + result);

            if (filter != null) {
                filter.filter(result.get(0));
            }
        }
    }

    /**
     * Rebuilds the shown list from the full list using the saved preferences. A non-zero model
     * index keeps products whose model contains the saved model name, ignoring case. For example,
     * saved name "X1" keeps model "ax1 pro". A non-zero brand index then keeps only products whose
     * brand equals the saved brand name, also ignoring case.
     */
    public void setProducts() {
        filterProductModelArrayList.clear();
        for (int i = 0; i < productModelArrayList.size(); i++) {
            // The saved index decides whether the model filter applies, and the saved name is what
            // gets matched, so index 0 skips it whatever the saved name is.
            if (PreferenceHelper.getIntValue(activity, "Model", 0) != 0) {
                if (productModelArrayList.get(i).getProductModel().toLowerCase().contains(PreferenceHelper.getValue(activity, "ModelName", "").toLowerCase())) {
                    if (PreferenceHelper.getIntValue(activity, "Brand", 0) != 0){
                        // Brand matching compares the whole brand string with the saved name, both
                        // lowercased.
                        if (productModelArrayList.get(i).getBrand().toLowerCase().equals(PreferenceHelper.getValue(activity, "BrandName", "").toLowerCase())) {
                            productModel = new ProductModel(productModelArrayList.get(i).getProductId(), productModelArrayList.get(i).getProductName(),
                                    productModelArrayList.get(i).getProductContent(), productModelArrayList.get(i).getProductImage(),
                                    productModelArrayList.get(i).getProductRegularPrice(), productModelArrayList.get(i).getProductOfferPrice(),
                                    productModelArrayList.get(i).getProductModel(), productModelArrayList.get(i).getBrand(), productModelArrayList.get(i).getTierdPrice(),
                                    productModelArrayList.get(i).getPercentageOff(), productModelArrayList.get(i).getMinQty());
                            filterProductModelArrayList.add(productModel);
                        }
                    }else{
                        productModel = new ProductModel(productModelArrayList.get(i).getProductId(), productModelArrayList.get(i).getProductName(),
                                productModelArrayList.get(i).getProductContent(), productModelArrayList.get(i).getProductImage(),
                                productModelArrayList.get(i).getProductRegularPrice(), productModelArrayList.get(i).getProductOfferPrice(),
                                productModelArrayList.get(i).getProductModel(), productModelArrayList.get(i).getBrand(), productModelArrayList.get(i).getTierdPrice(),
                                productModelArrayList.get(i).getPercentageOff(), productModelArrayList.get(i).getMinQty());
                        filterProductModelArrayList.add(productModel);
                    }
                }
            } else{
                if (PreferenceHelper.getIntValue(activity, "Brand", 0) != 0){
                    if (productModelArrayList.get(i).getBrand().toLowerCase().equals(PreferenceHelper.getValue(activity, "BrandName", "").toLowerCase())) {
                        productModel = new ProductModel(productModelArrayList.get(i).getProductId(), productModelArrayList.get(i).getProductName(),
                                productModelArrayList.get(i).getProductContent(), productModelArrayList.get(i).getProductImage(),
                                productModelArrayList.get(i).getProductRegularPrice(), productModelArrayList.get(i).getProductOfferPrice(),
                                productModelArrayList.get(i).getProductModel(), productModelArrayList.get(i).getBrand(), productModelArrayList.get(i).getTierdPrice(),
                                productModelArrayList.get(i).getPercentageOff(), productModelArrayList.get(i).getMinQty());
                        filterProductModelArrayList.add(productModel);
                    }
                }else{
                    productModel = new ProductModel(productModelArrayList.get(i).getProductId(), productModelArrayList.get(i).getProductName(),
                            productModelArrayList.get(i).getProductContent(), productModelArrayList.get(i).getProductImage(),
                            productModelArrayList.get(i).getProductRegularPrice(), productModelArrayList.get(i).getProductOfferPrice(),
                            productModelArrayList.get(i).getProductModel(), productModelArrayList.get(i).getBrand(), productModelArrayList.get(i).getTierdPrice(),
                            productModelArrayList.get(i).getPercentageOff(), productModelArrayList.get(i).getMinQty());
                    filterProductModelArrayList.add(productModel);
                }
            }
        }

        // A new adapter and grid layout are installed on every call, replacing any the Set button
        // installed.
        productAdapter = new ProductAdapter(activity, fragmentManager, filterProductModelArrayList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        // The grid is shown and the reset button hidden here even when the rebuilt subset is
        // empty.
        btnReset.setVisibility(View.GONE);
        rvProducts.setVisibility(View.VISIBLE);
        rvProducts.setLayoutManager(gridLayoutManager);
        rvProducts.setAdapter(productAdapter);

        // filter now points at the new adapter, so typed and spoken queries search this subset.
        filter = productAdapter.getFilter();

        // Scrolls to the position onStop last saved, or to 0 if none was saved. This runs after
        // each load and after each reset.
        int iPosition = PreferenceHelper.getIntValue(activity, "scrollPosition", 0);
        Log.e("CSPS:", "Save List Position: " + iPosition);
        rvProducts.scrollToPosition(iPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The position is saved only when the grid has child views, so an empty grid leaves the
        // previous saved value in place.
        if (rvProducts.getChildCount() > 0) {
            // Remember the first fully visible item so setProducts can scroll back to it
            int position = ((LinearLayoutManager) rvProducts.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            PreferenceHelper.setIntValue(activity, "scrollPosition", position);
        }
    }
}
