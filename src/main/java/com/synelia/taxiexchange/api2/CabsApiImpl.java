/*
 * Implements the cab calls, mostly by forwarding to a Retrofit proxy built from the shared
 * adapter. The single-cab location is the exception: it goes through ApiConnector as a blocking
 * call wrapped in Observable.defer. As a result the request runs only when subscribed, and again
 * on each new subscription. Its I/O and JSON failures are logged and emitted as onError, so
 * callers handle both paths the same way.
 */
package com.synelia.taxiexchange.api2;

import android.support.annotation.NonNull;
import android.util.Log;

import com.synelia.api2.CabsApi;
import com.synelia.entity.SingleCabLocation;
import com.synelia.models.CabLocation;
import com.synelia.models.CabsTypeList;
import com.synelia.models.Rating;
import com.synelia.taxiexchange.api.ApiConnector;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import retrofit.RestAdapter;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;
import rx.functions.Func0;

class CabsApiImpl implements CabsApi {
    private static final String TAG = CabsApiImpl.class.getSimpleName();

    private CabsApi cabsApi;

    private ApiConnector apiConnector;

    public CabsApiImpl(@NonNull RestAdapter restAdapter, @NonNull ApiConnector apiConnector) {
        cabsApi = restAdapter.create(CabsApi.class);
        this.apiConnector = apiConnector;
    }


    @NonNull
    @Override
    public Observable<SingleCabLocation> getCabLocation(final long cabId) {
        // Deferring keeps the blocking connector call out of observable construction; it runs on
        // the thread that subscribes.
        return Observable.defer(new Func0<Observable<SingleCabLocation>>() {
            @Override
            public Observable<SingleCabLocation> call() {
                try {
                    SingleCabLocation singleCabLocation = apiConnector.getSingleCabLocation(cabId);
                    return Observable.just(singleCabLocation);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "error during get a cab location", e);
                    return Observable.error(e);
                }
            }
        });
    }

    @NonNull
    @Override
    public Observable<Rating> getAverageRating(@Path("id") long driver_id) {
        // Returns Retrofit's cold observable unchanged; no request is sent until it is subscribed.
        return cabsApi.getAverageRating(driver_id);
    }

    @NonNull
    @Override
    public Observable<List<CabLocation>> getCabs(@Query("start_location[location][]") @NonNull List<Double> location) {
        return cabsApi.getCabs(location);
    }

    @NonNull
    @Override
    public Observable<CabsTypeList> getCabsTypeList(@Query("latitude") double latitude, @Query("longitude") double longitude, @Query("order_plan_type") int orderPlanType) {
        return cabsApi.getCabsTypeList(latitude, longitude, orderPlanType);
    }
}
