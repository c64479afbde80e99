/*
 * Turns an exception from an API call into a string resource and shows it as a long toast.
 * handleException picks the resource and stores it in a static field. It then posts a message to a
 * Handler, so the toast is raised on the looper of the thread that created this object, even when
 * the exception arrives on a background thread. Two server error codes map to fixed strings; any
 * other error code is resolved by the subclass from the HTTP status.
 */
package com.synelia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.R;
import com.synelia.api.events.NotAuthEvent;
import com.synelia.http.HttpHandler;
import com.synelia.widget.ToastFactory;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public abstract class ApiErrorHandler {
    /**
     * Server error codes with their own messages; any other code falls through to the HTTP status
     * lookup.
     */
    public static final int NO_CREDITS = 1337;
    public static final int ONE_JOB_ALLOWED = 1338;
    /**
     * Shared by every instance; handleMessage reads whatever value was stored last at the moment
     * the message is processed.
     */
    private static int stringResId;
    @Inject
    private Context context;
    @Inject
    private ToastFactory toastFactory;

    public void handleException(Exception e) {
        if (e instanceof ErrorCodeReturnedException) {
            stringResId = getErrorStringResIdForErrorCodeException((ErrorCodeReturnedException) e);
        } else if (e instanceof IOException) {
            stringResId = R.string.network_error;
        } else if (HttpHandler.statusCode == 401) {
            stringResId = R.string.unauthorized;
            HttpHandler.statusCode = 0;
            EventBus.getDefault().post(new NotAuthEvent());


        } else {
            stringResId = R.string.internal_application_error;
        }
        Message message = handler.obtainMessage();
        // arg1 = 1 is the only value handleMessage acts on.
        message.arg1 = 1;
        handler.sendMessage(message);
    }

    // Shows the error toast on the handler's thread
    private final Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.arg1 == 1) {
                toastFactory.generate(stringResId, Toast.LENGTH_LONG).show();
            }
        }
    };

    private int getErrorStringResIdForErrorCodeException(final ErrorCodeReturnedException errorCodeReturnedException) {
        final int stringResId;
        switch (errorCodeReturnedException.getErrorCode()) {
            case NO_CREDITS: {
                stringResId = R.string.no_enough_credits;
                break;
            }
            case ONE_JOB_ALLOWED: {
                stringResId = R.string.one_job_allowed;
                break;
            }
            default: {
                // Any code other than 1337 or 1338 is resolved by HTTP status; for example, an
                // unknown code carried with a 404 goes to the subclass's mapping for 404.
                stringResId = getStringResForErrorCode(errorCodeReturnedException.getHttpStatusCode());
                break;
            }
        }
        return stringResId;
    }

    protected int getGenericErrorMessageResId() {
        return R.string.unknown_api_error;
    }

    /**
     * Subclasses map an HTTP status to a string resource, and may return
     * getGenericErrorMessageResId as a fallback.
     */
    protected abstract int getStringResForErrorCode(int httpErrorCode);
}
