/*
 * Lets callers ask for a photo, taken with the camera or picked from the gallery, and receive it
 * as a File through a listener.
 */
package com.synelia.taxiexchange.camera;

import java.io.File;

public interface CameraCallback {
    interface OnPictureCapturedListener {
        void onPictureCaptured(File file);
    }

    void takePicture(OnPictureCapturedListener onPictureCapturedListener);

    void pickupPicture(OnPictureCapturedListener onPictureCapturedListener);

}
