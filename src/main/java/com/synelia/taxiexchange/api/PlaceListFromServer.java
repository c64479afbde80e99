/*
 * Singleton that fetches place lists and the hourly-package country list from API paths and
 * exposes adding or removing favourites as RxJava Observables. getPlacesList decodes elements with
 * PlaceJsonParser2, while getPlacesList2 uses PlaceJsonParser, the same parser that serializes
 * places for favourites. The Observables are created lazily: nothing is sent until subscription,
 * and each subscription makes its own blocking HTTP call on the subscribing thread.
 */
package com.synelia.taxiexchange.api;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.synelia.entity.Place;
import com.synelia.entity.json.JsonArrayParser;
import com.synelia.entity.json.PlaceJsonParser;
import com.synelia.entity.json.PlaceJsonParser2;
import com.synelia.http.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;

@Singleton
public class PlaceListFromServer {

    @Inject HttpHandler httpHandler;
    @Inject JsonArrayParser<Place> placesArrayParser;
    @Inject JsonArrayParser<String> hourlyCountriesArrayParser;
    @Inject PlaceJsonParser2 placeJsonParser2;
    @Inject PlaceJsonParser placeJsonParser;

    /**
     * url is a path relative to ApiConnector.API_URL, such as a resource name without a leading
     * host.
     */
    public List<Place> getPlacesList(String url) throws IOException, JSONException {
         JSONArray jsonArray = httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL + url);
        Log.d("PLACES",jsonArray.toString());
        return returnParsedPlaces(jsonArray);
    }

    /**
     * Public so that an array obtained elsewhere can be decoded with the same PlaceJsonParser2
     * mapping.
     */
    public List<Place> returnParsedPlaces(JSONArray jsonArray) throws JSONException {
        return placesArrayParser.getParsedArray(jsonArray, placeJsonParser2);
    }

    public List<Place> getPlacesList2(String url) throws IOException, JSONException {
        JSONArray jsonArray = httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL + url);
        Log.d("PLACES",jsonArray.toString());
        return returnParsedPlaces2(jsonArray);
    }

    /**
     * Returns the hourly-package countries as plain strings parsed by the injected string array
     * parser.
     */
    public ArrayList<String> getHourlyCountries() throws IOException, JSONException {
        JSONArray jsonArray = httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL + "customers/hourly_package_countries");
        Log.d("PLACES",jsonArray.toString());
        return returnParsedHourlyCountries(jsonArray);
    }

    private ArrayList<String> returnParsedHourlyCountries(JSONArray jsonArray) throws JSONException {
        return hourlyCountriesArrayParser.getParsedArray(jsonArray);
    }

    private List<Place> returnParsedPlaces2(JSONArray jsonArray) throws JSONException {
        return placesArrayParser.getParsedArray(jsonArray, placeJsonParser);
    }

    @NotNull
    public Observable<String> addToFavourites(final Place place) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> sub) {
                try {
                    String response = httpHandler.executePost(ApiConnector.API_URL + "favourites", placeJsonParser.asJson(place).toString());
                    sub.onNext(response);
                    sub.onCompleted();
                } catch (Exception e) {
                    sub.onError(e);
                }
            }
        });
    }

    @NotNull
    public Observable<String> removeFromFavourites(final Place place) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> sub) {
                try {
                    String response = httpHandler.executeDelete(ApiConnector.API_URL + "favourites/" + place.getId());
                    sub.onNext(response);
                    sub.onCompleted();
                } catch (Exception e) {
                    sub.onError(e);
                }
            }
        });
    }


}
