/*
 * Async API task that shows a progress dialog from before the call until it finishes, whether it
 * succeeds or fails. Exceptions are passed to the injected StandardActionsErrorHandler and then
 * logged; onFinally dismisses the dialog.
 */
package com.synelia.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.inject.Inject;
import com.synelia.utils.ProgressDialogFactory;

import roboguice.util.RoboAsyncTask;

public abstract class DialogApiAsyncTask<T> extends RoboAsyncTask<T> {
    @Inject
    private StandardActionsErrorHandler standardActionsErrorHandler;
    private ProgressDialog progressDialog;

    public DialogApiAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() throws Exception {
        // Without a context no dialog is created, and onFinally then skips dismissal because
        // progressDialog stays null.
        if (getContext() != null) {
            progressDialog = ProgressDialogFactory.show(getContext(), null, null);
            // Replaces the dialog's content with a plain ProgressBar.
            progressDialog.setContentView(new ProgressBar(getContext()));
        }
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        standardActionsErrorHandler.handleException(e);
        Log.e(getClass().getName(), "ERROR - API!", e);
    }

    @Override
    protected void onFinally() throws RuntimeException {
        // The isShowing check avoids dismissing a dialog that is already closed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
