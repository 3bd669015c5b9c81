/*
 * Stand-in for the map (see MapFragment): a marker that keeps what is set on it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Object> map;
    private final String title;
    private LatLng position;
    private String snippet;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(List<Object> map, MarkerOptions options) {
        this.map = map;
        title = options.title;
        // The options' icon is dropped, unlike the library.
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.remove(this);
    }
}
