/*
 * Places the map view inside a MapWrapperLayout and passes a drag listener on to it. The listener
 * can be set before or after the view exists. It is stored in a field and applied when
 * onCreateView builds the wrapper, or applied at once if the wrapper already exists.
 */
package com.synelia.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.m4b.maps.SupportMapFragment;
import com.synelia.widget.MapWrapperLayout;

/**
 * Map fragment whose view sits in a {@link MapWrapperLayout}, so screens can hear the user
 * dragging the map.
 */
public class ExtendedMapFragment extends SupportMapFragment {

    private MapWrapperLayout mapWrapperLayout;
    private MapWrapperLayout.OnMapDragListener onMapDragListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        mapWrapperLayout = new MapWrapperLayout(inflater.getContext());
        mapWrapperLayout.addView(mapView);
        mapWrapperLayout.setOnMapDragListener(onMapDragListener);
        return mapWrapperLayout;
    }

    public void setOnMapDragListener(MapWrapperLayout.OnMapDragListener onMapDragListener) {
        this.onMapDragListener = onMapDragListener;
        // Before onCreateView runs, the wrapper is null, and onCreateView applies the stored
        // listener instead.
        if (mapWrapperLayout != null) {
            mapWrapperLayout.setOnMapDragListener(onMapDragListener);
        }
    }
}
