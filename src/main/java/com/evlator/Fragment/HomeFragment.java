/*
 * One POST to the category endpoint returns both the category list and the banner images. On a
 * true status the lists are filled and the slider and grid adapters set; otherwise the server's
 * "data" text is toasted. The options menu adds a search box: typing filters the category adapter,
 * and a submit replaces content_frame with ProductFragment carrying the query. The category
 * adapter stays null until the first successful answer, which the filter listener checks.
 */
package com.evlator.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Adapter.CategoryAdapter1;
import com.evlator.Adapter.SliderPagerAdapter;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.Model.BannerImageModel;
import com.evlator.Model.CategoryModel;
import com.evlator.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: the banner slider and the category grid from the server. Its search box filters
 * the categories as the user types and searches the products on submit.
 */
public class HomeFragment extends Fragment {

    Activity activity;
    Utils utils;
    ViewPager vpSlider;
    RecyclerView rvCategory;
    CategoryAdapter1 categoryAdapter1;
    ArrayList<CategoryModel> categoryModelArrayList = new ArrayList<>();
    ArrayList<BannerImageModel> bannerImageModelArrayList = new ArrayList<>();

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this, the fragment's onCreateOptionsMenu is never called and no search box
        // appears.
        setHasOptionsMenu(true);

        activity = getActivity();
        utils = new Utils(activity);
        vpSlider = view.findViewById(R.id.vpSlider);
        rvCategory = view.findViewById(R.id.rvCategory);
        rvCategory.setLayoutManager(new GridLayoutManager(activity, 2));

        getCategory();
        return view;
    }

    private void getCategory() {
        if (utils.isNetworkConnected(activity)) {
            // Cleared before each request because onCreateView, and so getCategory, runs again
            // whenever the view is rebuilt, such as on returning from ProductFragment.
            categoryModelArrayList.clear();
            bannerImageModelArrayList.clear();
            utils.showProgressDialog(activity, getString(R.string.please_wait));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WSConstant.GetCategory, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    utils.dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString returns "true" for a JSON boolean as well as for the string,
                        // so either form from the server passes.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // A category missing id, name or image throws and ends the parse
                                // there: the items read so far stay in the list, but no adapter is
                                // set.
                                categoryModelArrayList.add(new CategoryModel(obj.getString("id"), obj.getString("name"), obj.getString("image")));
                            }
                            // A missing "banner" array likewise skips both adapters, even though
                            // the categories were parsed.
                            JSONArray bannerArray = jsonObject.getJSONArray("banner");
                            for (int i = 0; i < bannerArray.length(); i++) {
                                bannerImageModelArrayList.add(new BannerImageModel(bannerArray.getJSONObject(i).getString("image")));
                            }

                            // Adapters are created only here, after both arrays have parsed, so a
                            // failed answer leaves the slider and grid empty.
                            vpSlider.setAdapter(new SliderPagerAdapter(activity, bannerImageModelArrayList));
                            categoryAdapter1 = new CategoryAdapter1(activity, getFragmentManager(), categoryModelArrayList);
                            rvCategory.setAdapter(categoryAdapter1);
                        } else {
                            // On a status other than true, "data" holds the message to show.
                            Toast.makeText(activity, "" + jsonObject.getString("data"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utils.dismissProgressDialog();
                    Toast.makeText(activity, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            // A 10 s first attempt, then one retry at 20 s, since Volley's backoff adds the
            // timeout times 1.0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            Volley.newRequestQueue(activity).add(stringRequest);
        } else {
            // No request is made and the lists are not cleared, so the screen stays as it was.
            utils.showNoInternetConnectionDialog(activity);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menusearch, menu);

        // The search view is the action view of the menusearch item, so its listener is set again
        // each time the menu is built.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Null until the first category answer sets it; text typed before then filters
                // nothing.
                if (categoryAdapter1 != null) {
                    categoryAdapter1.getFilter().filter(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty CategoryId makes ProductFragment search the server for the query
                ProductFragment productFragment = new ProductFragment();
                Bundle bundle = new Bundle();
                bundle.putString("CategoryId", "");
                bundle.putString("Search", query);
                productFragment.setArguments(bundle);
                // Added to the back stack, so Back returns here, rebuilding this view and loading
                // the categories again.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, productFragment)
                        .addToBackStack(productFragment.toString())
                        .commit();
                // Returning true tells the SearchView the submit was handled, so it does not start
                // its own search action.
                return true;
            }
        });
    }
}
