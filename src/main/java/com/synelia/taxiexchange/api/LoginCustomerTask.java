/*
 * Builds a customer login request from an email plus whichever of password, Facebook id and Google
 * id are non-empty, then adds client metadata and the device's Android ID. call() sends the
 * request through the injected ReferDriverManager. A non-null response is first stored in
 * LoginPreferences as the current account and then returned to the DialogApiAsyncTask machinery.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.api.ApiConstants;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.taxiexchange.LoginPreferences;

import org.json.JSONObject;

public class LoginCustomerTask extends DialogApiAsyncTask<RegistrationResponse> {

    @Inject
   private ReferDriverManager referDriverManager;
    @Inject private LoginPreferences prefs;

    private Context context;
   String email;
    String pass;
    String fb_id, google_id;

    /**
     * All string arguments must be non-null, because call() invokes equals on pass, fb_id and
     * google_id; an empty string means that credential is left out of the request.
     */
    public LoginCustomerTask(Context context, String email, String pass, String fb_id, String google_id) {
        super(context);
        this.context=context;
        this.email=email;
        this.pass = pass;
        this.fb_id=fb_id;
        this.google_id=google_id;
    }


    @Override
    public RegistrationResponse call() throws Exception {

        Log.d("SignCustomerTask", "Customer Signup is being submitted");
        JSONObject json = new JSONObject();
       json.put("email", email);
        // Empty credentials are dropped rather than sent blank, so pass "" with a Google id
        // produces a body with email and google_id only, besides the fixed fields.
        if(!pass.equals(""))
        json.put("password", pass);
        if(!fb_id.equals(""))
        json.put("facebook_id", fb_id);
        if(!google_id.equals(""))
            json.put("google_id", google_id);

        json.put("mlog", 1);
        json.put("app_version", ApiConstants.CURRENT_APP_VERSION);
        json.put("os", "android");

        // extract the device id and add it to json
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(uuid!=null)
            Log.d("CustomerJsonParser: ", uuid);
        else
            Log.d("CustomerJsonParser: ", "Device ID not found");
        // ANDROID_ID can come back null; org.json's put with a null value removes the key, so
        // device_id is then simply absent from the request.
        json.put("device_id", uuid);

        RegistrationResponse resp=referDriverManager.loginCustomer(json);
        // Only a non-null response replaces the stored account, so a failed login leaves the
        // previous preferences as they were.
        if (resp!=null) {
            prefs.setAccount(resp);
        }
        else {
            resp = null;
        }

        return resp;

    }


    @Override
    protected void onSuccess(RegistrationResponse t) throws Exception {

    }
}
