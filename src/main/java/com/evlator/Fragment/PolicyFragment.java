/*
 * Shows the policy layout, whose back button starts MainActivity.
 */
package com.evlator.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.evlator.Activity.MainActivity;
import com.evlator.Extra.Utils;
import com.evlator.R;

public class PolicyFragment extends Fragment {

    Activity activity;
    Utils utils;
    Button btnBack;

    private static final int PERMISSION_REQUEST_CODE = 200;

    public PolicyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_policy, container, false);
        initView(view);
        actionView();

        return view;
    }

    private void initView(View view) {
        activity = getActivity();
        utils = new Utils(activity);
        btnBack = view.findViewById(R.id.btnBack);
    }

    private void actionView() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new MainActivity instance with no intent flags rather than popping the
                // fragment back stack, so it opens a fresh main screen instead of returning to the
                // screen that was open before.
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        });

    }
}
