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
 * State picker: a list dialog of the state names in equalStateObject, which the app fills
 * before opening it. The tapped state goes to the listener.
 */
public class StatePicker {
    /**
     * The states the dialog offers, as they are when it opens.
     */
    public static List<State> equalStateObject = new ArrayList<>();

    private final OnStatePickerListener listener;

    private StatePicker(Builder builder) {
        listener = builder.listener;
    }

    public void showDialog(FragmentManager fragmentManager) {
        // A copy, so a refill of equalStateObject while the dialog is open can't shift the
        // indexes.
        final List<State> shown = new ArrayList<>(equalStateObject);
        List<String> names = new ArrayList<>();
        for (State state : shown) {
            names.add(state.getStateName());
        }
        PickerDialog.show(fragmentManager, "Select State", names, new PickerDialog.OnPickListener() {
            @Override
            public void onPick(int index) {
                if (listener != null) {
                    listener.onSelectState(shown.get(index));
                }
            }
        });
    }

    public static class Builder {
        private OnStatePickerListener listener;

        /**
         * Accepted for the library's call shape; the states come from equalStateObject, so no
         * context is needed.
         */
        public Builder with(Context context) {
            return this;
        }

        public Builder listener(OnStatePickerListener listener) {
            this.listener = listener;
            return this;
        }

        public StatePicker build() {
            return new StatePicker(this);
        }
    }
}
