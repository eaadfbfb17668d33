/*
 * Stand-in for the com.vikktorn.picker library (country, state and city pickers): a small working
 * replacement of its API as this app calls it, not the library itself.
 */
package com.vikktorn.picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The list dialog the three pickers share: a title and a list of names. Tapping a name hands its
 * index to the picker's callback and closes the dialog.
 * <p>
 * Public with a no-arg constructor so the system can recreate it (after a rotation, say). The
 * title and names live in the arguments and survive that; the callback is a plain field and does
 * not, so a tap in a recreated dialog only closes it.
 */
public class PickerDialog extends DialogFragment {
    private static final String TAG = "com.vikktorn.picker.PickerDialog";
    private static final String ARG_TITLE = "title";
    private static final String ARG_NAMES = "names";

    interface OnPickListener {
        void onPick(int index);
    }

    private OnPickListener onPickListener;

    public PickerDialog() {
    }

    /**
     * Shows the names unless a picker dialog is already open in this fragment manager (a field's
     * focus and click listeners can both ask for one).
     */
    static void show(FragmentManager fragmentManager, String title, List<String> names,
                     OnPickListener onPickListener) {
        if (fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_NAMES, names.toArray(new String[0]));
        PickerDialog dialog = new PickerDialog();
        dialog.setArguments(args);
        dialog.onPickListener = onPickListener;
        dialog.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setItems(args.getStringArray(ARG_NAMES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onPickListener != null) {
                            onPickListener.onPick(which);
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
