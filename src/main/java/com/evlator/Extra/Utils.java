package com.evlator.Extra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlator.R;

/**
 * Screen helpers shared by the activities, fragments and adapters: the network check, the
 * "please wait" progress dialog and the no-connection alert.
 */
public class Utils {
    private ProgressDialog progressDialog;

    /**
     * The context is not kept: each method is handed the one it should use.
     */
    public Utils(Context context) {
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows a non-cancelable progress dialog with the message. A dialog this helper is already
     * showing is closed first, so only one is ever open.
     */
    public void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes the progress dialog if one is showing. Safe to call when none is, which the callers
     * rely on (they often dismiss twice).
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void showNoInternetConnectionDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage("Internet not available, Cross check your internet connectivity and try again")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
