/*
 * Creates, immediately shows and returns a progress dialog in the app's dialog style, with the
 * title and message taken from string resources. Callers keep the returned dialog so they can
 * dismiss it later. Both overloads build the same dialog.
 */
package com.synelia.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.synelia.R;

public class ProgressDialogFactory {

    public static ProgressDialog show(Context context, String title, String body) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.TaxiExchange_DialogActivity);
        progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
        progressDialog.setMessage(context.getString(R.string.progress_dialog_body));
        progressDialog.show();

        return progressDialog;
    }

    public static ProgressDialog show(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.TaxiExchange_DialogActivity);
        progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
        progressDialog.setMessage(context.getString(R.string.progress_dialog_body));
        progressDialog.show();

        return progressDialog;
    }
}
