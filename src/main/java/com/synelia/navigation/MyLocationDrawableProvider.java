package com.synelia.navigation;

import android.graphics.drawable.Drawable;

/**
 * Supplies the icon that marks the user's own location.
 */
public interface MyLocationDrawableProvider {
    Drawable getMyLocationDrawable();

    int getMyLocationDrawableID();
}
