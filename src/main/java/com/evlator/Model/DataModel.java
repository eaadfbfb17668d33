package com.evlator.Model;

/**
 * One navigation drawer row: an icon resource and its label.
 */
public class DataModel {
    public int icon;
    public String name;

    public DataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
