/*
 * Sends the customer's location through OrderManager and exposes the result as an Observable. The
 * call is deferred, so it runs at subscription time, once per subscriber, and I/O or JSON failures
 * are logged and then delivered as onError.
 */
package com.synelia.taxiexchange.api2;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.synelia.api2.CustomersApi;
import com.synelia.taxiexchange.api.OrderManager;

import java.io.IOException;

import org.json.JSONException;

import rx.Observable;
import rx.functions.Func0;

class CustomersApiImpl implements CustomersApi {
    private static final String TAG = CustomersApiImpl.class.getSimpleName();

    @Inject
    private OrderManager orderManager;


    @NonNull
    @Override
    public Observable<String> sendLocation(@NonNull final LatLng location) {
        return Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                try {
                    // The string from OrderManager becomes the single item, followed by
                    // completion.
                    String result = orderManager.sendLocation(location);
                    return Observable.just(result);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error sending location", e);
                    return Observable.error(e);
                }
            }
        });
    }
}
