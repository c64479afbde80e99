/*
 * Callback interface that receives a list of polyline options to draw.
 */
package com.synelia.navigation;

import com.google.android.m4b.maps.model.PolylineOptions;

import java.util.List;

public interface NewOverlaysListener {
    void onNewOverlays(List<PolylineOptions> polylineOptions);
}
