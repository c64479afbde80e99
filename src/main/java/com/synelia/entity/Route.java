/*
 * Keeps an ordered list of LatLng points for a route, plus its distance and its estimated pickup
 * and arrival times. Points are appended through addPoint or addAllPoints and exposed as the live
 * list. The whole route is parceled with the list first, then the distance, then the two times.
 */
package com.synelia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a special entity! It is a container to the points list in format of LatLng objects, that could be very huge.
 * Be very careful passing this object around! Use IPC only if it is absolutely needed.
 */
public class Route implements Parcelable {
    /**
     * Created at field initialization so that the Parcel constructor can fill it in place and
     * callers never see null.
     */
    private List<LatLng> pointsList = new ArrayList<>();

    /**
     * Both estimates stay 0 until set, and 0 is parceled as is.
     */
    private long estimatedPickupTime = 0;

    private long estimatedArrivalTime = 0;

    private int distance;

    public Route() {
    }

    private Route(Parcel incoming) {
        // Must run first, because writeToParcel writes the list before the numbers.
        incoming.readTypedList(pointsList, LatLng.CREATOR);
        distance = incoming.readInt();
        estimatedPickupTime = incoming.readLong();
        estimatedArrivalTime = incoming.readLong();
    }

    public void addPoint(LatLng location) {
        pointsList.add(location);
    }

    public void addAllPoints(List<LatLng> list) {
        pointsList.addAll(list);
    }

    /**
     * Returns the internal list itself, so changes made through it alter this route.
     */
    public List<LatLng> getPointsList() {
        return pointsList;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long getEstimatedPickupTime() {
        return estimatedPickupTime;
    }

    public void setEstimatedPickupTime(long estimatedPickupTime) {
        this.estimatedPickupTime = estimatedPickupTime;
    }

    public long getEstimatedArrivalTime() {
        return estimatedArrivalTime;
    }

    public void setEstimatedArrivalTime(long estimatedArrivalTime) {
        this.estimatedArrivalTime = estimatedArrivalTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each point is written in LatLng's own Parcelable form, so a long list produces a large
        // Parcel.
        dest.writeTypedList(pointsList);
        dest.writeInt(distance);
        dest.writeLong(estimatedPickupTime);
        dest.writeLong(estimatedArrivalTime);
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
