package com.synelia.api;

import com.synelia.R;

/**
 * The default error handler: picks the message for a returned error by its HTTP status.
 */
public class StandardActionsErrorHandler extends ApiErrorHandler {

    @Override
    protected int getStringResForErrorCode(int httpStatusCode) {
        if (httpStatusCode == 401) {
            return R.string.unauthorized;
        }
        if (httpStatusCode >= 500) {
            return R.string.internal_application_error;
        }
        return getGenericErrorMessageResId();
    }
}
