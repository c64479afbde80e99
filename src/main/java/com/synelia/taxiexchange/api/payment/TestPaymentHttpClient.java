/*
 * Sends JSON POST requests authenticated with HTTP Basic auth built from a fixed public key, using
 * the Apache HttpClient. Each call records the response status in the NewPerson singleton, which
 * callers read after doPost returns.
 */
package com.synelia.taxiexchange.api.payment;

import android.util.Base64;

import com.synelia.entity.NewPerson;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TestPaymentHttpClient {


	
	/**
	 * Sent as the Basic auth user name with an empty password.
	 */
	private static final String PUBLIC_KEY="<PAYMENT_PUBLIC_KEY>";
	
	/**
	 * Returns the response body whatever the HTTP status, which it keeps in NewPerson's statusCode.
	 * Returns null on IOException, which is only printed, and sets that status to 0.
	 */
	public static String doPost(String url, JSONObject jsonobj) {
		String responseText = null;
		    HttpPost post = new HttpPost(url);
		 
		    try {
		      // The body is encoded explicitly as UTF-8 to match the declared charset.
		      StringEntity se = new StringEntity(jsonobj.toString(), "UTF-8");
		      se.setContentType("application/json;charset=UTF-8");
		      se.setContentEncoding(new BasicHeader("Content-Type","application/json;charset=UTF-8"));
		 
		      post.setEntity(se); 
		      post.setHeader("Authorization", getB64Auth(PUBLIC_KEY));
		 
		      // A new client is created for every request, so no connection is reused between
		      // calls.
		      HttpClient client = new DefaultHttpClient();
		      HttpResponse httpresponce = client.execute(post);
		      NewPerson.getInstance().statusCode = httpresponce.getStatusLine().getStatusCode();
			responseText = EntityUtils.toString(httpresponce.getEntity());
		 
		    } catch (IOException e) {
		      NewPerson.getInstance().statusCode = 0;
		      e.printStackTrace();
		    }   
		    return responseText;
		  }
	
	
	  private static String getB64Auth (String key) {
		    // The trailing colon makes the "user:password" form with an empty password.
		    String source=key+":";
		    // URL_SAFE uses '-' and '_' in place of '+' and '/'. NO_WRAP keeps the value on one
		    // line, since a header value cannot contain line breaks.
		    String ret = "Basic " + Base64.encodeToString(source.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
			return ret;
		  }
	
	
	
}
