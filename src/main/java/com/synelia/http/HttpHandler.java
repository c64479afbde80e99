/*
 * Builds JSON requests for PUT, POST, DELETE and GET, sends them through the injected
 * HttpClientWrapper, and returns the response body as text or as parsed JSON. Outgoing JSON bodies
 * and GET query strings are stamped with a language code from getLanguage. The last status code of
 * a POST, a PUT with response, or a GET is stored in the static statusCode, which every instance
 * and thread shares. POST and PUT with response also copy that code onto the NewPerson singleton,
 * so callers read it right after the call. The wrapper must be injected before any request method
 * runs.
 */
package com.synelia.http;

import android.os.Handler;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.entity.NewPerson;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler {
	public static final String APPLICATION_JSON = "application/json";
	public static final String UTF_8 = "UTF-8";
	public static Handler h;
	/**
	 * Only executePost, executePutResponce and getStringEntityFromWebservice write this field;
	 * executePut and executeDelete leave the previous value in place.
	 */
	public static int statusCode = 0;
	private HttpClientWrapper httpClientWrapper;

	@Inject
	public void setHttpClientWrapper(HttpClientWrapper httpClientWrapper) {
		this.httpClientWrapper = httpClientWrapper;
	}


	public JSONObject getJSONFromWebservice(String url) throws JSONException, IOException {
		return new JSONObject(getStringEntityFromWebservice(url));
	}

	public JSONArray getJSONArrayFromWebservice(String url) throws JSONException, IOException {
		return new JSONArray(getStringEntityFromWebservice(url));
	}

	/**
	 * The response is neither read nor returned, so only an exception thrown by the wrapper
	 * signals failure.
	 */
	public void executePut(String url, String body) throws IOException {
		HttpPut httpPost = new HttpPut(url);

		if (body != null){
			body = setLang(body);
			StringEntity stringEntity = new StringEntity( body,UTF_8);
			stringEntity.setContentType(APPLICATION_JSON);
			httpPost.setEntity(stringEntity);
		}

		httpClientWrapper.execute(httpPost);
	}

	public String executePutResponce(String url, String body) throws IOException {
		HttpPut httpPost = new HttpPut(url);

		if (body != null){
			body = setLang(body);
			StringEntity stringEntity = new StringEntity(body,UTF_8);
			stringEntity.setContentType(APPLICATION_JSON);
			httpPost.setEntity(stringEntity);
		}

		HttpResponse httpResponse = httpClientWrapper.execute(httpPost);
		statusCode = httpResponse.getStatusLine().getStatusCode();
		Log.d("HttpHandler", "status code=" + statusCode);
		NewPerson mPerson = NewPerson.getInstance();
		mPerson.statusCode = httpResponse.getStatusLine().getStatusCode();
		// The body is read fully into a string before the entity is consumed, so the response
		// stream is finished by the time this method returns.
		String entity = EntityUtils.toString(httpResponse.getEntity());
		httpResponse.getEntity().consumeContent();
		return entity;
	}

	public String executePost(String url, String body) throws IOException {
		HttpPost httpPost = new HttpPost(url);

		if (body != null){
			body = setLang(body);
			StringEntity stringEntity = new StringEntity(body,UTF_8);
			stringEntity.setContentType(APPLICATION_JSON);
			httpPost.setEntity(stringEntity);
		}
		Log.e("reali", url);
		HttpResponse httpResponse = httpClientWrapper.execute(httpPost);
		statusCode = httpResponse.getStatusLine().getStatusCode();
		Log.d("HttpHandler", "status code=" + statusCode);
		NewPerson mPerson = NewPerson.getInstance();
		mPerson.statusCode = httpResponse.getStatusLine().getStatusCode();
		String entity = EntityUtils.toString(httpResponse.getEntity());
		httpResponse.getEntity().consumeContent();
		return entity;
	}

	public String executeDelete(String url) throws IOException {
		HttpDelete httpDelete = new HttpDelete(url);

		HttpResponse httpResponse = httpClientWrapper.execute(httpDelete);
		String entity = EntityUtils.toString(httpResponse.getEntity());
		httpResponse.getEntity().consumeContent();
		return entity;
	}

	/**
	 * The language parameter is added only when the URL does not already contain "language". With
	 * an English default locale, "/cabs" becomes "/cabs?language=en" and "/cabs?type=1" becomes
	 * "/cabs?type=1&language=en".
	 */
	public String getStringEntityFromWebservice(String url) throws IOException {

		if (url != null && !url.contains("language")) {
			if (!url.contains("?"))
				url = url + "?language=" + getLanguage();
			else
				url = url + "&language=" + getLanguage();
		}

		HttpGet httpGet = new HttpGet(url);

		if (url.contains("recent_locations") || url.contains("favourites"))
			httpGet.addHeader("Cache-Control", "no-cache");

		httpGet.setHeader("Content-Type", APPLICATION_JSON);

		HttpResponse httpResponse = httpClientWrapper.execute(httpGet);
		HttpEntity httpEntity = httpResponse.getEntity();
		String responseJson = null;
		statusCode = httpResponse.getStatusLine().getStatusCode();

		responseJson = EntityUtils.toString(httpEntity);

		return responseJson;
	}

	/**
	 * Parses the body as a JSON object and puts the language key, replacing any existing value. If
	 * the body is not a JSON object, parsing fails, the stack trace is printed and the body is
	 * sent unchanged.
	 */
	private String setLang(String body) {
		String newBody = body;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(body);
			jsonObject.putOpt("language", getLanguage());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonObject != null)
			newBody = jsonObject.toString();

		return newBody;
	}

	/**
	 * Returns the default locale's language only for ar, ru, az or tr; any other locale, such as
	 * "fr", falls back to "en".
	 */
	public static String getLanguage() {
		String lang = "en";
		String language = Locale.getDefault().getLanguage();
		if (language.equals("ar") || language.equals("ru") || language.equals("az") || language.equals("tr"))
			lang = language;
		return lang;
	}


}
