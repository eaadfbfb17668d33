/*
 * Stand-in for the com.vikktorn.picker library (country, state and city pickers): a small working
 * replacement of its API as this app calls it, not the library itself.
 */
package com.vikktorn.picker;

/**
 * Receives the country tapped in a CountryPicker dialog.
 */
public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
