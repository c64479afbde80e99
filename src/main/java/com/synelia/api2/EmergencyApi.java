/*
 * Retrofit calls for emergency contacts: list, create and delete trusted contacts, fetch police
 * phone numbers, and send an alert by id. Create and delete both return the full contact list, so
 * callers can refresh from the response.
 */
package com.synelia.api2;

import android.support.annotation.NonNull;

import com.synelia.models.Contact;
import com.synelia.models.PolicePhone;
import com.synelia.models.Response;
import com.synelia.models.TrustedContact;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface EmergencyApi {

    @GET("/emergency_contacts")
    @NonNull
    Observable<List<TrustedContact>> getContacts();

    @POST("/emergency_contacts")
    @NonNull
    Observable<List<TrustedContact>> createContact(@Body @NonNull Contact contact);

    @DELETE("/emergency_contacts/{id}")
    @NonNull
    Observable<List<TrustedContact>> deleteContact(@Path("id") @NonNull String id);

    @GET("/emergency_contacts/police_phones")
    @NonNull
    Observable<List<PolicePhone>> getPolicePhones();

    @GET("/emergency_contacts/alert/{id}")
    @NonNull
    Observable<Response> alert(@Path("id") long id);
}
