/*
 * Loads the signed-in user's profile into an edit form and saves it back. On start it POSTs the
 * stored user id and fills the fields from the reply; Save POSTs every field. Picking a country
 * parses states.json from assets and keeps that country's states in the picker library's static
 * list. Picking a state does the same for cities from cities.json, and picking a city only sets
 * the text. countryID and stateID gate this chain: a state needs a country chosen in this session,
 * and a city needs both. Text filled from the server does not set those IDs.
 */
package com.evlator.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Extra.GPSTracker;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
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

public
class EditProfileActivity
        extends AppCompatActivity
        implements OnStatePickerListener,
                   OnCountryPickerListener,
                   OnCityPickerListener
{

    /* ---------------------------------------------------------------------------------------------

                                    Variable Declaration

    * --------------------------------------------------------------------------------------------- */

    EditText edtUsername, edtEmail, edtMobileNumber, edtPassword, edtConfirmPassword;
    EditText edtAddress1, edtAddress2, edtCity, edtState, edtCountry, edtZip;
    Button btnSave;

    /**
     * Full list parsed from assets, cleared and refilled on each country pick; being static, it is
     * shared by every instance of the activity.
     */
    public static List<State> stateObject;
    public static List<City> cityObject;

    /**
     * 0 means nothing has been picked. Only the picker callbacks assign these, never the profile
     * data from the server.
     */
    public static int countryID;
    public static int stateID;
    public static int cityID;
    /**
     * Only countryPicker is built in initView; statePicker and cityPicker are assigned in
     * onSelectCountry and onSelectState.
     */
    private CountryPicker countryPicker;
    private StatePicker statePicker;
    private CityPicker cityPicker;
    private GPSTracker gpsTracker;

    private double latitude, longitude;
    private String latlong;

    Utils utils;

    /* ---------------------------------------------------------------------------------------------

                                        Override Methods

    * --------------------------------------------------------------------------------------------- */

    @Override
    protected
    void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        initView();
        actionView();

    }

    @Override
    public
    void onPointerCaptureChanged(boolean hasCapture)
    {

    }


    /* ---------------------------------------------------------------------------------------------

                                        Method

    * --------------------------------------------------------------------------------------------- */

    private
    void initView()
    {

        utils = new Utils(this);

        edtUsername = findViewById(R.id.edtUsername);
        edtEmail = findViewById(R.id.edtEmail);
        edtMobileNumber = findViewById(R.id.edtMobileNumber);
        edtAddress1 = findViewById(R.id.edtAddressLine1);
        edtAddress2 = findViewById(R.id.edtAddressLine2);
        edtCity = findViewById(R.id.city);
        edtState = findViewById(R.id.state);
        edtCountry = findViewById(R.id.country);
        edtZip = findViewById(R.id.zip);

        btnSave = findViewById(R.id.btnSave);

        // Static fields outlive the activity, so they are reset here; otherwise IDs from an
        // earlier visit would let the state and city pickers open straight away.
        countryID = 0;
        stateID = 0;

        // listener(this) routes the chosen country to onSelectCountry.
        countryPicker = new CountryPicker.Builder().with(EditProfileActivity.this)
                                                   .listener(this)
                                                   .build();

        stateObject = new ArrayList<>();
        cityObject = new ArrayList<>();

    }

    private
    void actionView()
    {

        getUserAddress();

        btnSave.setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public
                    void onClick(View v)
                    {

                        updateProfile();

                    }

                });

        // For an EditText, the first tap only gives focus and does not fire onClick. The focus
        // listener covers that first tap, and the click listener below covers later taps.
        edtCountry.setOnFocusChangeListener(
                new View.OnFocusChangeListener()
                {

                    @Override
                    public
                    void onFocusChange(View view, boolean hasFocus)
                    {

                        if(hasFocus)
                        {

                            // This callback already runs on the main thread, so the runnable
                            // executes at once.
                            runOnUiThread(
                                    new Runnable()
                                    {

                                        @Override
                                        public
                                        void run()
                                        {

                                            countryPicker.showDialog(getSupportFragmentManager());

                                        }

                                    });

                        }

                    }

                });

        edtCountry.setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public
                    void onClick(View v)
                    {

                        countryPicker.showDialog(getSupportFragmentManager());

                    }

                });

        edtState.setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public
                    void onClick(View v)
                    {

                        // Country text filled from the server does not count; only a pick made in
                        // this session sets countryID.
                        if(countryID == 0)
                        {

                            // Moving focus to the country field fires its focus listener, which
                            // opens the country picker.
                            edtCountry.requestFocus();
                            Toast.makeText(EditProfileActivity.this, "Select Country", Toast.LENGTH_SHORT)
                                 .show();

                        }
                        else
                        {

                            // statePicker was assigned in onSelectCountry.
                            statePicker.showDialog(getSupportFragmentManager());

                        }

                    }

                });

        edtState.setOnFocusChangeListener(
                new View.OnFocusChangeListener()
                {

                    @Override
                    public
                    void onFocusChange(View view, boolean hasFocus)
                    {

                        if(hasFocus)
                        {

                            runOnUiThread(
                                    new Runnable()
                                    {

                                        @Override
                                        public
                                        void run()
                                        {

                                            if(countryID == 0)
                                            {

                                                edtCountry.requestFocus();
                                                Toast.makeText(EditProfileActivity.this, "Select Country", Toast.LENGTH_SHORT)
                                                     .show();

                                            }
                                            else
                                            {

                                                statePicker.showDialog(getSupportFragmentManager());

                                            }

                                        }

                                    });

                        }

                    }

                });

        edtCity.setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public
                    void onClick(View v)
                    {

                        if(countryID == 0)
                        {

                            edtCountry.requestFocus();
                            Toast.makeText(EditProfileActivity.this, "Select Country", Toast.LENGTH_SHORT)
                                 .show();

                        }
                        else if(stateID == 0)
                        {

                            // Focusing the state field runs its focus listener; since a country is
                            // set, that opens the state picker.
                            edtState.requestFocus();
                            Toast.makeText(EditProfileActivity.this, "Select State", Toast.LENGTH_SHORT)
                                 .show();

                        }
                        else
                        {

                            cityPicker.showDialog(getSupportFragmentManager());

                        }

                    }

                });

        edtCity.setOnFocusChangeListener(
                new View.OnFocusChangeListener()
                {

                    @Override
                    public
                    void onFocusChange(View view, boolean hasFocus)
                    {

                        if(hasFocus)
                        {

                            runOnUiThread(
                                    new Runnable()
                                    {

                                        @Override
                                        public
                                        void run()
                                        {

                                            if(countryID == 0)
                                            {

                                                edtCountry.requestFocus();
                                                Toast.makeText(EditProfileActivity.this, "Select Country", Toast.LENGTH_SHORT)
                                                     .show();

                                            }
                                            else if(stateID == 0)
                                            {

                                                edtState.requestFocus();
                                                Toast.makeText(EditProfileActivity.this, "Select State", Toast.LENGTH_SHORT)
                                                     .show();

                                            }
                                            else
                                            {

                                                cityPicker.showDialog(getSupportFragmentManager());

                                            }

                                        }

                                    });

                        }

                    }

                });

    }

    private
    void getUserAddress()
    {

        // When offline, the form is left empty and the no-connection dialog is shown instead.
        if(utils.isNetworkConnected(this))
        {

            utils.showProgressDialog(this, getString(R.string.please_wait));
            RequestQueue queue = Volley.newRequestQueue(this);
            // Captured so the anonymous listener and getParams can use the activity as a Context.
            final Context context = this;
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, WSConstant.GetUserData,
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

                                if(jsonObject.getString("status")
                                             .equals("true"))
                                {

                                    // Fields are set in order. A missing key throws into the
                                    // catch, so the fields set before it keep their new text and
                                    // the rest stay empty.
                                    JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                                    Log.e("Response-->", jsonData.toString());

                                    edtUsername.setText(jsonData.getString("name"));
                                    edtEmail.setText(jsonData.getString("email"));
                                    edtMobileNumber.setText(jsonData.getString("phone"));
                                    edtAddress1.setText(jsonData.getString("address1"));
                                    edtAddress2.setText(jsonData.getString("address2"));
                                    // Only the text is set here, so countryID and stateID stay 0
                                    // and the pickers still require fresh choices.
                                    edtCity.setText(jsonData.getString("city"));
                                    edtState.setText(jsonData.getString("state"));
                                    edtCountry.setText(jsonData.getString("country"));
                                    edtZip.setText(jsonData.getString("postcode"));

                                }
                                else
                                {

                                    Toast.makeText(context, "Error in getting profile data", Toast.LENGTH_LONG)
                                         .show();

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
                    userParam.put("user_id", PreferenceHelper.getValue(context, "UserId", ""));
                    return userParam;

                }

            };

            // Same policy as the save request: 10000 ms, then one retry at 20000 ms under the
            // default multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                                                                // time out
                                                                1, // retry limit
                                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(stringRequest);

        }
        else
        {

            utils.showNoInternetConnectionDialog(this);

        }

    }

    /**
     * Sends the form to UpdateProfile under the names GetUserData answers with, and shows the
     * server's message.
     */
    private
    void updateProfile()
    {

        if(utils.isNetworkConnected(this))
        {

            utils.showProgressDialog(this, getString(R.string.please_wait));
            final Context context = this;
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, WSConstant.UpdateProfile,
                    new Response.Listener<String>()
                    {

                        @Override
                        public
                        void onResponse(String response)
                        {

                            utils.dismissProgressDialog();

                            try
                            {

                                // The data field is shown as the message whatever the status value
                                // is; a reply without data lands in the catch.
                                Toast.makeText(context, "" + new JSONObject(response).getString("data"), Toast.LENGTH_LONG)
                                     .show();

                            }
                            catch(JSONException e)
                            {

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
                    // Field values are read when Volley builds the request body, not at the moment
                    // Save is tapped.
                    userParam.put("user_id", PreferenceHelper.getValue(context, "UserId", ""));
                    userParam.put("name", edtUsername.getText().toString());
                    userParam.put("email", edtEmail.getText().toString());
                    userParam.put("phone", edtMobileNumber.getText().toString());
                    userParam.put("address1", edtAddress1.getText().toString());
                    userParam.put("address2", edtAddress2.getText().toString());
                    userParam.put("city", edtCity.getText().toString());
                    userParam.put("state", edtState.getText().toString());
                    userParam.put("country", edtCountry.getText().toString());
                    userParam.put("postcode", edtZip.getText().toString());
                    return userParam;

                }

            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Each save creates its own RequestQueue.
            Volley.newRequestQueue(this).add(stringRequest);

        }
        else
        {

            utils.showNoInternetConnectionDialog(this);

        }

    }

    private
    void setCountryListener()
    {

    }

    private
    void setListener()
    {
    }

    /* ---------------------------------------------------------------------------------------------

                                    State, Country & City Picker

     * --------------------------------------------------------------------------------------------- */

    @Override
    public
    void onSelectCountry(Country country)
    {

        edtCountry.setText(country.getName());
        countryID = country.getCountryId();
        // The state and city picked for the previous country no longer apply
        stateID = 0;
        edtState.setText("");
        edtCity.setText("");
        // The library's static list feeds the state picker, so it is emptied before it is refilled
        // with the new country's states.
        StatePicker.equalStateObject.clear();
        stateObject.clear();

        try
        {

            // The whole states.json is read and parsed again on every country pick. On a parse
            // failure, stateObject keeps whatever entries were added before the error.
            getStateJson();

        }
        catch(JSONException e)
        {

            e.printStackTrace();

        }

        // Filters by country id. For example, countryId 101 keeps only states whose country_id is
        // 101, each tagged with the chosen country's flag.
        for(int i = 0; i < stateObject.size(); i++)
        {

            // Assigned on every pass, so the builder from the last pass is the one the state field
            // uses. If stateObject is empty, statePicker keeps its earlier value.
            statePicker = new StatePicker.Builder().with(this)
                                                   .listener(this)
                                                   .build();

            // A State is created on every pass but added only when its country matches.
            State stateOB = new State();

            if(stateObject.get(i)
                          .getCountryId() == countryID)
            {

                stateOB.setStateId(stateObject.get(i)
                                              .getStateId());
                stateOB.setStateName(stateObject.get(i)
                                                .getStateName());
                stateOB.setCountryId(stateObject.get(i)
                                                .getCountryId());
                stateOB.setFlag(country.getFlag());

                StatePicker.equalStateObject.add(stateOB);

            }

        }

    }

    @Override
    public
    void onSelectState(State state)
    {

        edtState.setText(state.getStateName());
        // The city text and stateID are updated, while the earlier city text is left in place
        // here.
        stateID = state.getStateId();

        CityPicker.equalCityObject.clear();
        cityObject.clear();

        try
        {

            getCityJson();

        }
        catch(JSONException e)
        {

            e.printStackTrace();

        }

        for(int j = 0; j < cityObject.size(); j++)
        {

            // As with statePicker, the builder from the last pass is kept; an empty cityObject
            // leaves cityPicker unchanged.
            cityPicker = new CityPicker.Builder().with(this)
                                                 .listener(this)
                                                 .build();

            City cityOB = new City();

            // Keeps the cities whose state_id equals the chosen stateID.
            if(cityObject.get(j)
                         .getStateId() == stateID)
            {

                cityOB.setCityId(cityObject.get(j)
                                           .getCityId());
                cityOB.setCityName(cityObject.get(j)
                                             .getCityName());
                cityOB.setStateId(cityObject.get(j)
                                            .getStateId());
                CityPicker.equalCityObject.add(cityOB);

            }

        }

    }

    @Override
    public
    void onSelectCity(City city)
    {

        // Only the text is set; cityID is not assigned.
        edtCity.setText(city.getCityName());

    }

    public
    void getStateJson()
            throws
            JSONException
    {

        String json = null;

        try
        {

            // available() supplies the byte count used to size the buffer, and one read fills it
            // before the bytes are decoded as UTF-8.
            InputStream inputStream = getAssets().open("states.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");

        }
        catch(IOException ex)
        {

            ex.printStackTrace();

        }

        // Expects a top-level object with a "states" array. The id and country_id values go
        // through getString and then Integer.parseInt, so integer numbers and numeric strings both
        // work.
        JSONObject jsonObj = new JSONObject(json);
        JSONArray array = jsonObj.getJSONArray("states");

        for(int i = 0; i < array.length(); i++)
        {

            JSONObject object = array.getJSONObject(i);
            State state = new State();

            state.setStateId(Integer.parseInt(object.getString("id")));
            state.setStateName(object.getString("name"));
            state.setCountryId(Integer.parseInt(object.getString("country_id")));

            // Appends to the shared list; onSelectCountry clears it before calling this.
            stateObject.add(state);

        }

    }

    public
    void getCityJson()
            throws
            JSONException
    {

        String json = null;

        try
        {

            InputStream inputStream = getAssets().open("cities.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");

        }
        catch(IOException ex)
        {

            ex.printStackTrace();

        }

        JSONObject jsonObj = new JSONObject(json);
        // Same shape as states.json, with a "cities" array and a state_id linking each city to a
        // state.
        JSONArray array = jsonObj.getJSONArray("cities");

        for(int i = 0; i < array.length(); i++)
        {

            JSONObject object = array.getJSONObject(i);
            City city = new City();

            city.setCityId(Integer.parseInt(object.getString("id")));
            city.setCityName(object.getString("name"));
            city.setStateId(Integer.parseInt(object.getString("state_id")));

            cityObject.add(city);

        }

    }

}
