/*
 * Serializable holder for five on/off display options, each read and written through a plain
 * getter and setter pair with no checks or side effects.
 */
package com.dorvozo.model;

import java.io.Serializable;

public class Setting implements Serializable {

    private boolean satellite = false;
    private boolean traffic = false;
    /**
     * Showing the user's own position is the only option that starts on; the other four start off.
     */
    private boolean myLocation = true;
    private boolean screen = false;
    private boolean nightMode = false;

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean satellite) {
        this.satellite = satellite;
    }

    public boolean isTraffic() {
        return traffic;
    }

    public void setTraffic(boolean traffic) {
        this.traffic = traffic;
    }

    public boolean isMyLocation() {
        return myLocation;
    }

    public void setMyLocation(boolean myLocation) {
        this.myLocation = myLocation;
    }

    public boolean isScreen() {
        return screen;
    }

    public void setScreen(boolean screen) {
        this.screen = screen;
    }
}
