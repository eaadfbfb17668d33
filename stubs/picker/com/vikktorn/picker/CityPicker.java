/*
 * Stand-in for the com.vikktorn.picker library (country, state and city pickers): a small working
 * replacement of its API as this app calls it, not the library itself.
 */
package com.vikktorn.picker;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker: a list dialog of the city names in equalCityObject, which the app fills
 * before opening it. The tapped city goes to the listener.
 */
public class CityPicker {
    /**
     * The cities the dialog offers, as they are when it opens.
     */
    public static List<City> equalCityObject = new ArrayList<>();

    private final OnCityPickerListener listener;

    private CityPicker(Builder builder) {
        listener = builder.listener;
    }

    public void showDialog(FragmentManager fragmentManager) {
        // A copy, so a refill of equalCityObject while the dialog is open can't shift the
        // indexes.
        final List<City> shown = new ArrayList<>(equalCityObject);
        List<String> names = new ArrayList<>();
        for (City city : shown) {
            names.add(city.getCityName());
        }
        PickerDialog.show(fragmentManager, "Select City", names, new PickerDialog.OnPickListener() {
            @Override
            public void onPick(int index) {
                if (listener != null) {
                    listener.onSelectCity(shown.get(index));
                }
            }
        });
    }

    public static class Builder {
        private OnCityPickerListener listener;

        /**
         * Accepted for the library's call shape; the cities come from equalCityObject, so no
         * context is needed.
         */
        public Builder with(Context context) {
            return this;
        }

        public Builder listener(OnCityPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
