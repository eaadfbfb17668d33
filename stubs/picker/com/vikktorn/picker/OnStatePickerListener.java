/*
 * Stand-in for the com.vikktorn.picker library (country, state and city pickers): a small working
 * replacement of its API as this app calls it, not the library itself.
 */
package com.vikktorn.picker;

/**
 * Receives the state tapped in a StatePicker dialog.
 */
public interface OnStatePickerListener {
    void onSelectState(State state);
}
