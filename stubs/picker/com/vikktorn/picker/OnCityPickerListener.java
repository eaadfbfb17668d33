/*
 * Stand-in for the com.vikktorn.picker library (country, state and city pickers): a small working
 * replacement of its API as this app calls it, not the library itself.
 */
package com.vikktorn.picker;

/**
 * Receives the city tapped in a CityPicker dialog.
 */
public interface OnCityPickerListener {
    void onSelectCity(City city);
}
