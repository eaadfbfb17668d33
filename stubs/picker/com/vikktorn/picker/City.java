/*
 * Stand-in for the com.vikktorn.picker library (country, state and city pickers): a small working
 * replacement of its API as this app calls it, not the library itself.
 */
package com.vikktorn.picker;

/**
 * A city, filled in by the app: its ID, name and state ID.
 */
public class City {
    private int cityId;
    private String cityName;
    private int stateId;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }
}
