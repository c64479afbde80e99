/*
 * Retrieves the list of support contacts for trade areas from a single GET endpoint.
 */
package com.synelia.api2;

import android.support.annotation.NonNull;

import com.synelia.models.SupportModel;

import java.util.List;

import retrofit.http.GET;

import rx.Observable;

public interface SupportApi {

    @GET("/tradeareas/contacts")
    @NonNull
    Observable<List<SupportModel>> getSupport();
}
