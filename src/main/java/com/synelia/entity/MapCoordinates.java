/*
 * Mutable latitude and longitude pair with an optional address. It implements IMapCoordinates for
 * map code and Parcelable for passing between components. getLatLng builds a new map LatLng on
 * each call. Parceling writes latitude, longitude and then address, and the private constructor
 * reads them back in that same order.
 */
package com.synelia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Latitude and longitude in degrees, with an optional address. Also stored as Gson JSON inside
 * orders and places in the local database, under the keys latitude, longitude and address.
 */
public class MapCoordinates implements Parcelable, IMapCoordinates {

    private double latitude;
    private double longitude;
    private String address;

    /**
     * Starts at 0.0, 0.0 with a null address until the setters run.
     */
    public MapCoordinates() {
    }

    public MapCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public LatLng getLatLng() {
        // A new object is built on every call, so later changes to this instance do not move a
        // LatLng already handed out.
        return new LatLng(latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match MapCoordinates(Parcel).
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
    }

    /**
     * Reads in writeToParcel's order; if the two are reordered on one side only, the latitude and
     * longitude swap silently.
     */
    private MapCoordinates(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
    }

    public static final Parcelable.Creator<MapCoordinates> CREATOR = new Parcelable.Creator<MapCoordinates>() {
        @Override
        public MapCoordinates createFromParcel(Parcel source) {
            return new MapCoordinates(source);
        }

        @Override
        public MapCoordinates[] newArray(int size) {
            return new MapCoordinates[size];
        }
    };
}
