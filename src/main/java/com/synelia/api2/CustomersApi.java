/*
 * Declares sending a map position to the server, with the reply returned as a string observable.
 */
package com.synelia.api2;

import android.support.annotation.NonNull;

import com.google.android.m4b.maps.model.LatLng;

import rx.Observable;

public interface CustomersApi {

    @NonNull
    Observable<String> sendLocation(@NonNull LatLng latLng);
}
