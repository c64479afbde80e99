/*
 * Fetches a list of place names from the cab_types endpoints: the country list when built without
 * a country, or the city list for one country otherwise. call sends a GET through the injected
 * HttpClientWrapper and expects the body to be a JSON array of strings. It copies those strings
 * into a List, keeping their order.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.api.ApiConstants;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.http.HttpClientWrapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class GetCountriesAndCitiesTask extends DialogApiAsyncTask<List<String>> {

    HttpClientWrapper httpClientWrapper;
    String country;

    public GetCountriesAndCitiesTask(Context context) {
        super(context);
        // An empty country makes call request the country list instead of a city list.
        country = "";
    }

    @Inject
    public void setHttpClientWrapper(HttpClientWrapper httpClientWrapper) {
        this.httpClientWrapper = httpClientWrapper;
    }

    public GetCountriesAndCitiesTask(Context context, String country) {
        super(context);
        this.country = country;
    }

    @Override
    public List<String> call() throws Exception {
        Log.d("GetCountriesAndCitiesTask", "start");

        String url = "cab_types/find_country_list";

        if (!country.equals("")) {
            // UTF-8 form encoding turns a name like "Costa Rica" into Costa+Rica in the query, and
            // the field itself now holds the encoded form.
            country = URLEncoder.encode(country, "UTF-8");
            url = "cab_types/find_city_list" + "?country=" + country;
        }

        HttpGet httpGet = new HttpGet(ApiConstants.API_URL + url);
        httpGet.setHeader("Content-Type", "application/json");

        // send the request
        HttpResponse httpResponse = httpClientWrapper.execute(httpGet);

        HttpEntity httpEntity = httpResponse.getEntity();

        String result = EntityUtils.toString(httpEntity);

        Log.e("GetCountriesAndCitiesTask", result);

        List<String> list = new ArrayList<>();
        // A body that is not a JSON array, such as an error object, makes JSONArray throw, so the
        // task fails rather than returning an empty list.
        JSONArray jarr = new JSONArray(result);
        for (int i = 0; i < jarr.length(); i++) {
            list.add(jarr.getString(i));
        }
        return list;
    }

    @Override
    protected void onSuccess(List<String> list) throws Exception {

    }

}
