// Stand-in for the Google Maps for Business SDK (m4b): the map's on-screen controls (none are
// drawn; the setting is only kept).
package com.google.android.m4b.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
