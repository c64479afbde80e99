/*
 * Requests a code for a phone number, either by SMS or by phone call. Both calls send the number
 * and a device code as the phone and code query parameters.
 */
package com.synelia.api2;

import android.support.annotation.NonNull;

import com.synelia.models.Response;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface SmsApi {

    @GET("/sms_code")
    @NonNull
    Observable<Response> sendSms(@Query("phone") @NonNull String mobileNumber, @Query("code") @NonNull String deviceUuid);

    @GET("/sms/otp_call")
    @NonNull
    Observable<Response> requestCall(@Query("phone") @NonNull String mobileNumber, @Query("code") @NonNull String deviceUuid);

}
