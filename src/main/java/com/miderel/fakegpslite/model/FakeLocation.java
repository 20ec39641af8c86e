/*
 * Serializable holder for a named location with its latitude and longitude. It also holds an
 * integer type and id, which the constructor leaves at 0 until the setters change them.
 */
package com.miderel.fakegpslite.model;

import java.io.Serializable;

public class FakeLocation implements Serializable {

    private double longitude;
    private double latitude;
    private int type;
    private String name;
    private int id;

    /**
     * Latitude comes before longitude here, although the fields are declared the other way round.
     * Swapped arguments would compile silently.
     */
    public FakeLocation(String name, double latitude, double longitude) {
        this.longitude = longitude;
        this.name = name;
        this.latitude = latitude;
    }

    public String getName() {
        return name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public int getType() {
        return this.type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
