/*
 * Stand-in for the map (see MapFragment): a circle that keeps what is set on it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Object> map;
    private LatLng center;
    private double radius;

    public Circle(List<Object> map, CircleOptions options) {
        this.map = map;
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /** Takes the circle off its map. */
    public void remove() {
        map.remove(this);
    }
}
