/*
 * Describes one cab on the map: an id, a type, an availability status, an image id and the
 * MapCoordinates from which latitude, longitude and a LatLng are read. It is not Parcelable and is
 * filled only through setters.
 */
package com.synelia.entity;

import com.google.android.m4b.maps.model.LatLng;

public class SingleCabLocation {

    private int cabId;
    // Cab type
    private String type;
    // Cab availability status
    private String availabilityStatus;
    // The map coordinates for a cab
    private MapCoordinates coordinates;
    private int image_id;

    public MapCoordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(MapCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setCabId(int cabId) {
        this.cabId = cabId;
    }

    public int getCabId() {
        return cabId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads through coordinates, so it throws NullPointerException until setCoordinates has been
     * called; getLongitude and getLatLng have the same requirement.
     */
    public double getLatitude() {
        return coordinates.getLatitude();
    }

    public double getLongitude() {
        return coordinates.getLongitude();
    }

    public LatLng getLatLng() {
        LatLng singleLocation = new LatLng(coordinates.getLatitude(), coordinates.getLongitude());
        return singleLocation;
    }

    public String getAvailabilityStatus() {
        return availabilityStatus;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }
}
