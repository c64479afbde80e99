/*
 * Supplies the my-location icon to the navigation code in two forms: a Drawable filled by
 * RoboGuice from the ic_action_mylocation resource, and that same resource's integer ID.
 */
package com.synelia.taxiexchange.navigation;

import android.graphics.drawable.Drawable;

import com.synelia.navigation.MyLocationDrawableProvider;
import com.synelia.taxiexchange.R;

import roboguice.inject.InjectResource;

/**
 * Provide the location icon as a drawable
 */
public class CustomerLocationDrawableProvider implements MyLocationDrawableProvider {

    /**
     * Set by RoboGuice member injection, not by the constructor.
     */
    @InjectResource( R.drawable.ic_action_mylocation )
    private Drawable myLocation;

    private int myLocationID = R.drawable.ic_action_mylocation;

    public CustomerLocationDrawableProvider() {
        super();
    }

    public Drawable getMyLocationDrawable() {
        return myLocation;
    }

    public int getMyLocationDrawableID() {
        return myLocationID;
    }

}
