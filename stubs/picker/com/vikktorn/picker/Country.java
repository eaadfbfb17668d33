/*
 * Stand-in for the com.vikktorn.picker library (country, state and city pickers): a small working
 * replacement of its API as this app calls it, not the library itself.
 */
package com.vikktorn.picker;

/**
 * A country from the app's countries.json asset: its numeric ID and name.
 */
public class Country {
    private final int countryId;
    private final String name;

    Country(int countryId, String name) {
        this.countryId = countryId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCountryId() {
        return countryId;
    }

    /**
     * The flag image resource. This stand-in ships no flags, so it is always 0.
     */
    public int getFlag() {
        return 0;
    }
}
