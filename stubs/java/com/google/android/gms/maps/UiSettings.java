// Stand-in for the maps service: which gestures and controls the map allows.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean scrollGestures = true;
    private boolean zoomControls = false;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
