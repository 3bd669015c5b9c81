/*
 * Serializable holder for one position fix, with time, latitude, longitude, accuracy, speed and
 * bearing, each set and read through its own accessor pair.
 */
package com.dorvozo.model;

import java.io.Serializable;

/**
 * One position fix as published under tracker_detail and passed in intents.
 */
public class LocationData implements Serializable {

    /**
     * Time in milliseconds; the tests set it from a millisecond epoch value and format it through
     * a Date.
     */
    private long time;
    private double lat;
    private double lon;
    private float accuracy;
    /**
     * Speed is stored as given; the tests expect a stored 10 to be shown as 36 km/hr, which is 10
     * times 3.6.
     */
    private float speed;
    private float bearing;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }
}
