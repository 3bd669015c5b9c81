/*
 * Stand-in for the map (see MapFragment): keeps the controls' flags.
 */
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * All flags start false here. In Play services, gestures, compass and toolbar start enabled.
     */
    private boolean zoomControls;
    private boolean gestures;
    private boolean compass;
    private boolean indoorLevelPicker;
    private boolean mapToolbar;
    private boolean myLocationButton;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
