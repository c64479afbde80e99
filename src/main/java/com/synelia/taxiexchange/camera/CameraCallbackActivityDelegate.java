/*
 * Starts camera-capture or gallery-pick activities for a host Activity and turns their results
 * into a File for the listener given with the request. The host must forward onActivityResult
 * here, where the request codes tell the two flows apart. The listener and the camera's target
 * file are kept between request and result. The activity is held weakly, and after detachView
 * clears it and the listener, requests do nothing and results return false.
 */
package com.synelia.taxiexchange.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.synelia.taxiexchange.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class CameraCallbackActivityDelegate implements CameraCallback {

    /**
     * The host passes these codes through unchanged; onActivityResult returns false for any other
     * code.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 500;
    public static final int PICKUP_PHOTO_REQUEST_CODE = 501;

    private final static String TAG = CameraCallbackActivityDelegate.class.getSimpleName();

    /**
     * A weak reference does not keep the activity from being collected, so every use checks get()
     * for null.
     */
    private WeakReference<Activity> activity;
    private OnPictureCapturedListener onPictureCapturedListener;

    /**
     * Target given to the camera app; the camera writes the image here rather than returning it,
     * so the result reports this file.
     */
    private File photoFile;


    public CameraCallbackActivityDelegate(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void detachView() {
        activity.clear();
        activity = null;
        onPictureCapturedListener = null;
    }

    /**
     * Returns true only when a listener received a file, so the host can treat false as not
     * handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {

            // The image arrives through the EXTRA_OUTPUT file, so the result intent's data is not
            // read on this path.
            if (resultCode == Activity.RESULT_OK && photoFile != null) {

                Log.d(TAG, "Capture photo: " + photoFile.getAbsolutePath());

                if (onPictureCapturedListener != null) {
                    onPictureCapturedListener.onPictureCaptured(photoFile);
                    return true;
                }

            }


        } else if (requestCode == PICKUP_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK && activity != null && activity.get() != null) {
            Activity activity = this.activity.get();

            // The gallery returns a content Uri, which FileUtils resolves to a filesystem path, or
            // to null when it finds none.
            String imagePath = FileUtils.getPathForGalleryImage(activity, data.getData());

            if (imagePath != null) {

                Log.d(TAG, "Pick photo: " + imagePath);

                if (onPictureCapturedListener != null) {

                    onPictureCapturedListener.onPictureCaptured(new File(imagePath));
                    return true;
                }

            } else {
                Log.i(TAG,"Can't find file: "+data.getData().toString());
            }

        }

        return false;
    }

    @Override
    public void takePicture(OnPictureCapturedListener onPictureCapturedListener) {

        // When the activity is gone or detached, nothing is launched and the listener is not
        // stored.
        if (activity != null && activity.get() != null) {

            Activity activity = this.activity.get();

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    // The listener is stored only once a camera app is known to exist.
                    this.onPictureCapturedListener = onPictureCapturedListener;
                    // Create the File where the photo should go

                    photoFile = FileUtils.generateNewFileForUserPhoto(activity);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    activity.startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);

                } catch (IOException e) {
                    // If the file cannot be created, the camera is not launched, although the
                    // listener has already been replaced.
                    Log.e(TAG, e.getMessage());
                }
            }

        }
    }


    @Override
    public void pickupPicture(OnPictureCapturedListener onPictureCapturedListener) {

        if (activity != null && activity.get() != null) {

            Activity activity = this.activity.get();

            // Unlike takePicture, the listener is stored before checking that a picker app exists.
            this.onPictureCapturedListener = onPictureCapturedListener;

            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            // Any image MIME type may be picked.
            photoPickerIntent.setType("image/*");
            if (photoPickerIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(photoPickerIntent, PICKUP_PHOTO_REQUEST_CODE);
            }

        }
    }

}
