/*
 * Asks the server to start a customer password reset by email or by phone. It sends a GET to
 * passwords/customers/new with the chosen value as a URL-encoded query parameter and returns the
 * raw response body.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.http.HttpClientWrapper;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ForgotPassCustomerTask extends DialogApiAsyncTask<String> {
    private static final String TAG = ForgotPassCustomerTask.class.getSimpleName();

    @Inject
    private ReferDriverManager referDriverManager;

    boolean isEmail;
    String email;
    String phone;
    
    HttpClientWrapper httpClientWrapper ;

    /**
     * Only the field matching isEmail is stored and the other stays null; call reads the same flag
     * to pick the parameter.
     */
    public ForgotPassCustomerTask(Context context,String email,String phone, boolean isEmail) {
        super(context);
        this.isEmail=isEmail;
        if (isEmail) this.email=email;
        else this.phone=phone;
    }
    
    @Inject
	public void setHttpClientWrapper(HttpClientWrapper httpClientWrapper) {
    	this.httpClientWrapper = httpClientWrapper;
	}

    @Override
    public String call() throws Exception {

    	String params;
    	// URLEncoder escapes reserved characters, so a phone "+44 20" becomes ?phone=%2B44+20.
    	if (isEmail) params="?email=" + URLEncoder.encode(String.valueOf(email));
    	else params="?phone="+URLEncoder.encode(phone);
    	Log.d(TAG,"params="+params);
    	
    	HttpGet httpGet = new HttpGet(ApiConnector.API_URL + "passwords/customers/new" + params);
		httpGet.setHeader("Content-Type", "application/json");

		// send the request
		HttpResponse httpResponse = httpClientWrapper.execute(httpGet);

		HttpEntity httpEntity = httpResponse.getEntity();

		// The body is returned whatever the status code, since the status is only logged, so
		// callers must read the body itself to detect errors.
		String result = EntityUtils.toString(httpEntity);
		Log.d(TAG,"status code="+httpResponse.getStatusLine().getStatusCode());
		Log.d(TAG,"result="+result);
		
		return result;
			
    }

    @Override
    protected void onSuccess(String response) throws Exception {

    }

}
