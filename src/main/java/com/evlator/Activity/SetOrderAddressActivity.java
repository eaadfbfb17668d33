/*
 * Shows the logged-in user's saved delivery addresses, lets them add a new one, and forwards to
 * payment selection. On start it posts the stored user id to the address service, fills the list
 * from the returned array and keeps the returned shipping value in a static field. Adding opens a
 * form dialog whose country, state and city fields are filled by pickers in that order. Choosing a
 * country loads states from a bundled asset and filters them by country id, and choosing a state
 * does the same for cities. A complete form is sent as one JSON string, and the service's returned
 * address array replaces the list.
 */
package com.evlator.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Adapter.AddressAdapter;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.Model.AddressModel;
import com.evlator.R;
import com.vikktorn.picker.City;
import com.vikktorn.picker.CityPicker;
import com.vikktorn.picker.Country;
import com.vikktorn.picker.CountryPicker;
import com.vikktorn.picker.OnCityPickerListener;
import com.vikktorn.picker.OnCountryPickerListener;
import com.vikktorn.picker.OnStatePickerListener;
import com.vikktorn.picker.State;
import com.vikktorn.picker.StatePicker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for all three pickers, so every selection lands in the onSelect methods
 * below, which write into the form dialog that is open.
 */
public class SetOrderAddressActivity extends AppCompatActivity implements OnStatePickerListener,
        OnCountryPickerListener, OnCityPickerListener {

    TextView txtUserName;
    ListView lvAddress;
    Button btnDeliverToThisAddress, btnAddNewAddress;
    /**
     * Backing list for the address adapter; both network callbacks rebuild it and give the list
     * view a fresh adapter.
     */
    ArrayList<AddressModel> addressModelArrayList = new ArrayList<>();
    AddressModel addressModel;
    Utils utils;
    /**
     * The address form being shown; the picker callbacks find their fields through it, so they
     * rely on showDialog having run first.
     */
    private Dialog dialog;

    /**
     * Id of the chosen country, 0 meaning none chosen yet; showDialog resets it, and the state and
     * city fields check it before opening a picker.
     */
    public static int countryID;
    /**
     * Every state parsed from the asset, across all countries, before filtering by countryID.
     */
    public static List<State> stateObject;
    public static int stateID;
    /**
     * Every city parsed from the asset, before filtering by stateID.
     */
    public static List<City> cityObject;
    private CountryPicker countryPicker;
    private StatePicker statePicker;
    private CityPicker cityPicker;

    /**
     * Passed to payment selection as extras; shipping starts as "0" and is replaced by the value
     * the address service returns.
     */
    public static String shipping = "0";
    public static String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_order_address);

        initView();
        actionView();
    }

    private void initView() {
        utils = new Utils(this);
        txtUserName = findViewById(R.id.txtUserName);
        lvAddress = findViewById(R.id.lvAddress);
        btnDeliverToThisAddress = findViewById(R.id.btnDeliverToThisAddress);
        btnAddNewAddress = findViewById(R.id.btnAddNewAddress);

        // Only the country picker is built here; the state and city pickers are built after a
        // country or state is chosen, because their contents depend on that choice.
        countryPicker = new CountryPicker
                .Builder().with(this)
                .listener(this)
                .build();
        // Created here because the picker callbacks clear and refill these static lists later.
        stateObject = new ArrayList<>();
        cityObject = new ArrayList<>();
    }

    private void actionView() {
        // Loads the addresses as soon as the screen opens, before the buttons are wired.
        getUserAddress();

        btnDeliverToThisAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends on the current static address and shipping values; shipping is still "0"
                // if the address request has not succeeded.
                Intent intent = new Intent(SetOrderAddressActivity.this, PaymentSelectionActivity.class);
                intent.putExtra("address",address);
                intent.putExtra("shipping",shipping);
                startActivity(intent);
            }
        });

        btnAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(SetOrderAddressActivity.this);
            }
        });
    }

    private void getUserAddress() {

        // Without a connection nothing is sent, and the shared no-connection dialog is shown
        // instead.
        if (utils.isNetworkConnected(this)) {
            utils.showProgressDialog(this, getString(R.string.please_wait));
            // Emptied before sending so that a reload does not append to addresses already listed.
            addressModelArrayList.clear();

            StringRequest getAddressRequest = new StringRequest(Request.Method.POST, WSConstant.GetUserAddress, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    utils.dismissProgressDialog();
                    try {
                        Log.e("CSPS: RESPONSE:", response);
                        JSONObject jsonObject = new JSONObject(response);
                        // Status is compared as the string "true"; any other value leaves the list
                        // empty with no message, and the progress dialog has already been
                        // dismissed.
                        if (jsonObject.getString("status").equals("true")) {
                            shipping = jsonObject.getString("shipping");
                            txtUserName.setText(jsonObject.getString("username"));
                            // user_address arrives as a string holding a JSON array, so it is
                            // parsed a second time; each element's text becomes one AddressModel
                            // with an empty first argument, so ["A st", "B rd"] gives two rows.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("user_address"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                addressModel = new AddressModel("", jsonArray.get(i).toString());
                                addressModelArrayList.add(addressModel);
                            }
                            AddressAdapter addressAdapter = new AddressAdapter(SetOrderAddressActivity.this, addressModelArrayList);
                            lvAddress.setAdapter(addressAdapter);
                        }
                    } catch (JSONException e) {
                        // A malformed body or a missing key ends here, and the parser's message is
                        // shown as a toast.
                        e.printStackTrace();
                        utils.dismissProgressDialog();
                        Toast.makeText(SetOrderAddressActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utils.dismissProgressDialog();
                    Toast.makeText(SetOrderAddressActivity.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The user id saved under UserId, or an empty string if none is stored.
                    params.put("user_id", PreferenceHelper.getValue(SetOrderAddressActivity.this, "UserId", ""));

                    return params;
                }
            };

            // 10 second timeout with one retry; the 1.0 backoff multiplier lets Volley raise the
            // retry's timeout to 20 seconds.
            getAddressRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            // A new request queue is created on each call.
            Volley.newRequestQueue(this).add(getAddressRequest);
        } else {
            utils.showNoInternetConnectionDialog(this);
        }
    }

    private void showDialog(Context context) {
        // Resets the selection so that each new dialog starts by requiring a country.
        countryID = 0;
        stateID = 0;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.address_dialog);

        final EditText edtNewAdd1 = dialog.findViewById(R.id.new_edtAddressLine1);
        final EditText edtNewAdd2 = dialog.findViewById(R.id.new_edtAddressLine2);
        final EditText edtCountry = dialog.findViewById(R.id.new_country);
        final EditText edtState = dialog.findViewById(R.id.new_state);
        final EditText edtCity = dialog.findViewById(R.id.new_city);
        final EditText edtZip = dialog.findViewById(R.id.new_zip);

        // Opening the picker on focus as well as on click means focus moved here from the state or
        // city checks also brings up the picker; the click listener covers taps on a field that
        // already has focus.
        edtCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countryPicker.showDialog(getSupportFragmentManager());
                        }
                    });
                }
            }
        });

        edtCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryPicker.showDialog(getSupportFragmentManager());
            }
        });

        edtState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State choices exist only after a country is chosen, so the user is sent back to
                // the country field, whose focus listener can then open the country picker.
                if (countryID == 0) {
                    edtCountry.requestFocus();
                    Toast.makeText(SetOrderAddressActivity.this, "Select Country", Toast.LENGTH_SHORT).show();
                } else {
                    statePicker.showDialog(getSupportFragmentManager());
                }
            }
        });

        edtState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same rule as the click listener above, applied when focus arrives.
                            if (countryID == 0) {
                                edtCountry.requestFocus();
                                Toast.makeText(SetOrderAddressActivity.this, "Select Country", Toast.LENGTH_SHORT).show();
                            } else {
                                statePicker.showDialog(getSupportFragmentManager());
                            }
                        }
                    });
                }
            }
        });

        edtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // City needs both earlier choices; the country check comes first, so with neither
                // chosen the user is sent to the country field, not the state field.
                if (countryID == 0) {
                    edtCountry.requestFocus();
                    Toast.makeText(SetOrderAddressActivity.this, "Select Country", Toast.LENGTH_SHORT).show();
                } else if (stateID == 0) {
                    edtState.requestFocus();
                    Toast.makeText(SetOrderAddressActivity.this, "Select State", Toast.LENGTH_SHORT).show();
                } else {
                    cityPicker.showDialog(getSupportFragmentManager());
                }
            }
        });

        edtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (countryID == 0) {
                                edtCountry.requestFocus();
                                Toast.makeText(SetOrderAddressActivity.this, "Select Country", Toast.LENGTH_SHORT).show();
                            } else if (stateID == 0) {
                                edtState.requestFocus();
                                Toast.makeText(SetOrderAddressActivity.this, "Select State", Toast.LENGTH_SHORT).show();
                            } else {
                                cityPicker.showDialog(getSupportFragmentManager());
                            }
                        }
                    });
                }
            }
        });

        Button btnOK = dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks the fields in form order and reports only the first empty one: with
                // Address1 filled and Address2 empty, the toast reads Enter Address2 even if later
                // fields are empty too. Zip is not checked and may be sent empty.
                if (!edtNewAdd1.getText().toString().equals("")) {
                    if (!edtNewAdd2.getText().toString().equals("")) {
                        if (!edtCountry.getText().toString().equals("")) {
                            if (!edtState.getText().toString().equals("")) {
                                if (!edtCity.getText().toString().equals("")) {
                                    // The dialog is closed before the request is sent, so its
                                    // typed contents are not kept if the request fails.
                                    dialog.dismiss();
                                    // Builds one JSON object whose string form is posted as a
                                    // single form field.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("address1",edtNewAdd1.getText().toString());
                                        jsonObject.put("address2",edtNewAdd2.getText().toString());
                                        jsonObject.put("city",edtCity.getText().toString());
                                        jsonObject.put("state",edtState.getText().toString());
                                        jsonObject.put("country",edtCountry.getText().toString());
                                        jsonObject.put("zip",edtZip.getText().toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    addNewAddress(jsonObject.toString());
                                } else
                                    Toast.makeText(SetOrderAddressActivity.this, "Enter City", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(SetOrderAddressActivity.this, "Select State", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(SetOrderAddressActivity.this, "Select Country", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(SetOrderAddressActivity.this, "Enter Address2", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(SetOrderAddressActivity.this, "Enter Address1", Toast.LENGTH_LONG).show();
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Layout is applied to the dialog window before show so that it spans the screen width and
        // wraps its height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void setListener() {

    }

    @Override
    public void onSelectCountry(Country country) {
        // Finds the field through the open dialog, the only place from which the country picker
        // can be opened.
        EditText edtCountry = dialog.findViewById(R.id.new_country);
        edtCountry.setText(country.getName());
        countryID = country.getCountryId();
        // The state and city picked for the previous country no longer apply
        stateID = 0;
        ((EditText) dialog.findViewById(R.id.new_state)).setText("");
        ((EditText) dialog.findViewById(R.id.new_city)).setText("");
        // Both lists are cleared because getStateJson appends; without this a new country would
        // add duplicate states and keep the old country's entries.
        StatePicker.equalStateObject.clear();
        stateObject.clear();

        try {
            getStateJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Filters the full state list to this country, copying each match together with the
        // country's flag into StatePicker's static list; with countryID 101, only states whose
        // country_id is 101 are added. The picker is rebuilt on each pass, and the last build is
        // the one kept.
        for (int i = 0; i < stateObject.size(); i++) {
            statePicker = new StatePicker
                    .Builder().with(this)
                    .listener(this)
                    .build();
            State state = new State();
            if (stateObject.get(i).getCountryId() == countryID) {
                state.setStateId(stateObject.get(i).getStateId());
                state.setStateName(stateObject.get(i).getStateName());
                state.setCountryId(stateObject.get(i).getCountryId());
                state.setFlag(country.getFlag());
                StatePicker.equalStateObject.add(state);
            }
        }
    }

    private void setCountryListener() {

    }

    @Override
    public void onSelectState(State state) {
        EditText edtState = dialog.findViewById(R.id.new_state);
        edtState.setText(state.getStateName());
        stateID = state.getStateId();
        // Cleared for the same reason as in onSelectCountry: getCityJson appends to cityObject.
        CityPicker.equalCityObject.clear();
        cityObject.clear();

        try {
            getCityJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keeps only cities whose state id equals stateID and copies them into CityPicker's static
        // list; as with states, the picker built on the last pass is kept.
        for (int i = 0; i < cityObject.size(); i++) {
            cityPicker = new CityPicker
                    .Builder().with(this)
                    .listener(this)
                    .build();
            City city = new City();
            if (cityObject.get(i).getStateId() == stateID) {
                city.setCityId(cityObject.get(i).getCityId());
                city.setCityName(cityObject.get(i).getCityName());
                city.setStateId(cityObject.get(i).getStateId());
                CityPicker.equalCityObject.add(city);
            }
        }
    }

    @Override
    public void onSelectCity(City city) {
        EditText edtCity = dialog.findViewById(R.id.new_city);
        // Only the name is kept; no city id is stored, so the form records the city as text.
        edtCity.setText(city.getCityName());
    }

    /**
     * Parses the bundled states asset and appends each entry to stateObject without clearing it,
     * so callers must clear it first.
     */
    public void getStateJson() throws JSONException {
        String stateStr = null;
        try {
            InputStream inputStream = getAssets().open("states.json");
            // Sizes the buffer from available(), fills it with one read, then decodes it as UTF-8.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            stateStr = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        JSONObject jsonRootObject = new JSONObject(stateStr);
        JSONArray jsonArray = jsonRootObject.getJSONArray("states");
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            State state = new State();
            // Ids are stored as strings in the asset and converted with parseInt; a non-numeric id
            // throws NumberFormatException, which is not a JSONException.
            state.setStateId(Integer.parseInt(jsonObject.getString("id")));
            state.setStateName(jsonObject.getString("name"));
            state.setCountryId(Integer.parseInt(jsonObject.getString("country_id")));
            stateObject.add(state);
        }
    }

    /**
     * Same procedure as getStateJson, applied to cities.json and keyed by state_id instead of
     * country_id.
     */
    public void getCityJson() throws JSONException {
        String cityStr = null;
        try {
            InputStream inputStream = getAssets().open("cities.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            cityStr = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        JSONObject jsonRootObject = new JSONObject(cityStr);
        JSONArray jsonArray = jsonRootObject.getJSONArray("cities");
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            City city = new City();
            city.setCityId(Integer.parseInt(jsonObject.getString("id")));
            city.setCityName(jsonObject.getString("name"));
            city.setStateId(Integer.parseInt(jsonObject.getString("state_id")));
            cityObject.add(city);
        }
    }

    // Add new address
    private void addNewAddress(final String address) {

        // Same connectivity check and progress dialog as getUserAddress.
        if (utils.isNetworkConnected(this)) {
            utils.showProgressDialog(this, getString(R.string.please_wait));

            StringRequest addNewAddressRequest = new StringRequest(Request.Method.POST, WSConstant.AddNewAddress, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    utils.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            // The response carries the user's full address list, not only the new
                            // entry, so the list is replaced as a whole.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("address"));
                            // Cleared only now, so a failed request keeps the saved addresses listed
                            addressModelArrayList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                addressModel = new AddressModel("", jsonArray.get(i).toString());
                                addressModelArrayList.add(addressModel);
                            }
                            AddressAdapter addressAdapter = new AddressAdapter(SetOrderAddressActivity.this, addressModelArrayList);
                            lvAddress.setAdapter(addressAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        utils.dismissProgressDialog();
                        Toast.makeText(SetOrderAddressActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utils.dismissProgressDialog();
                    Toast.makeText(SetOrderAddressActivity.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", PreferenceHelper.getValue(SetOrderAddressActivity.this, "UserId", ""));
                    // The whole address object travels as one JSON string in the address
                    // parameter, next to the user id.
                    params.put("address", address);

                    return params;
                }
            };

            // Same 10 second timeout with one retry as the address load.
            addNewAddressRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            Volley.newRequestQueue(this).add(addNewAddressRequest);
        } else {
            utils.showNoInternetConnectionDialog(this);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
