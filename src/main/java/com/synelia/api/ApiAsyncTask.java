/*
 * Base for background API calls built on RoboGuice's async task. Any exception is handed to the
 * injected StandardActionsErrorHandler and then logged with the task's class name as tag. The
 * pre-execute and finally hooks are empty, so nothing is shown while the call runs.
 */
package com.synelia.api;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import roboguice.util.RoboAsyncTask;

public abstract class ApiAsyncTask<T> extends RoboAsyncTask<T> {
    @Inject
    private StandardActionsErrorHandler standardActionsErrorHandler;


    public ApiAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() throws Exception {

    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        standardActionsErrorHandler.handleException(e);
        Log.e(getClass().getName(), "ERROR - API!", e);
    }

    @Override
    protected void onFinally() throws RuntimeException {
    }
}
