package com.synelia.api;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Builds the exception for a failed reply: the HTTP status, and the application error code from a
 * JSON body {"error_code": n} (0 when the body has none).
 */
public class ErrorCodeReturnedExceptionExtractor {
    public static final String KEY_ERROR_CODE = "error_code";

    public ErrorCodeReturnedException parse(HttpResponse response) {
        int errorCode = 0;
        HttpEntity entity = response.getEntity();
        try {
            if (entity != null) {
                errorCode = new JSONObject(EntityUtils.toString(entity, "UTF-8")).optInt(KEY_ERROR_CODE, 0);
            }
        } catch (IOException e) {
            errorCode = 0;
        } catch (JSONException e) {
            errorCode = 0;
        }
        return new ErrorCodeReturnedException(errorCode, response.getStatusLine().getStatusCode());
    }
}
