/*
 * Fetches wallet packages grouped by currency, passing act_as as a query parameter; Retrofit
 * leaves a null value out of the URL.
 */
package com.synelia.api2;

import android.support.annotation.NonNull;

import com.synelia.models.CurrencyGroup;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface PackageApi {
    @GET("/wallet_packages/group/currency")
    @NonNull
    Observable<List<CurrencyGroup>> getCurrencyGroup(@Query("act_as") String act_as);
}
