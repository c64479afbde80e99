/*
 * Retrofit interface for cab data, returned as RxJava observables. It covers cab types near a
 * coordinate for an order plan type, nearby cab locations, a single cab's location, and a cab's
 * average rating by id.
 */
package com.synelia.api2;

import android.support.annotation.NonNull;

import com.synelia.entity.SingleCabLocation;
import com.synelia.models.CabLocation;
import com.synelia.models.CabsTypeList;
import com.synelia.models.Rating;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface CabsApi {
    @GET("/cab_types/by_geolocation")
    @NonNull
    Observable<CabsTypeList> getCabsTypeList(@Query("latitude") double lat, @Query("longitude") double longi
            , @Query("order_plan_type") int order_plan_type);

    /**
     * Retrofit sends the list as repeated start_location[location][] query parameters, one for
     * each element.
     */
    @GET("/cabs")
    @NonNull
    Observable<List<CabLocation>> getCabs(@Query("start_location[location][]") @NonNull List<Double> startLocation);

    @NonNull
    Observable<SingleCabLocation> getCabLocation(long id);

    @GET("/cabs/{id}/avg_rating")
    @NonNull
    Observable<Rating> getAverageRating(@Path("id") long id);
}
