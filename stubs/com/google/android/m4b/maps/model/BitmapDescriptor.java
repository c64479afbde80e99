// Stand-in for the Google Maps for Business SDK (m4b): a marker image, given by a drawable
// resource id or by a bitmap (nothing is drawn).
package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
