/*
 * Uploads a customer image as a multipart PUT, sending the file in a part named image and emitting
 * the server's upload response.
 */
package com.synelia.api2;

import android.support.annotation.NonNull;

import com.synelia.models.ResponseImageUpload;

import retrofit.http.Multipart;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface ImageUploadApi {

    @Multipart
    @PUT("/customers/upload_image")
    @NonNull
    Observable<ResponseImageUpload> uploadImage(@Part("image") TypedFile image);
}
