/*
 * Holds one saved or chosen location: a description, an optional user country and city, an
 * unformatted address text, and a MapCoordinates object that supplies latitude, longitude and
 * address through the IMapCoordinates methods. Coordinate getters and setters forward to that
 * object, so it must be set before they are called. Equality rests on the description alone.
 * Instances cross Android component boundaries through Parcel, and writeToParcel and the private
 * Parcel constructor must walk the fields in the same order.
 */
package com.synelia.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.android.m4b.maps.model.LatLng;

public class Place implements Parcelable, IMapCoordinates {

    /**
     * May be null; writeToParcel and toString pass it through unchanged.
     */
    @Nullable
    String userCurrentCity;
    private String userCurrentCountry;
    private long id;
    private String description;
    private String unformatted;
    // The map coordinates for a place
    private MapCoordinates mapCoordinates;

    /**
     * Constructor with all fields
     *
     * @param id                  Saved places ID
     * @param description         Place title or name
     * @param userCurrentCountry  User's current country
     * @param userCurrentCity     User's current city
     * @param unformatted         Addresses unformatted
     * @param mapCoordinates      Latitude, longitude and address
     */
    public Place(long id, String description, String userCurrentCountry, @Nullable String userCurrentCity,
                 String unformatted, MapCoordinates mapCoordinates) {

        this.id = id;
        this.description = description;
        this.userCurrentCountry = userCurrentCountry;
        this.userCurrentCity = userCurrentCity;
        this.unformatted = unformatted;
        this.mapCoordinates = mapCoordinates;
    }

    /**
     * Lets equals reject subclasses that override this method to narrow equality.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Place;
    }

    /**
     * Compares only description, so two places with different ids or coordinates but the same
     * description are equal, and two places with null descriptions are also equal.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Place)) {
            return false;
        } else {
            final Place other = (Place) o;
            // The other object is asked, so a subclass that overrides canEqual can refuse to be
            // compared with a plain Place.
            if (!other.canEqual(this)) {
                return false;
            } else {
                final Object this$description = this.getDescription();
                final Object other$description = other.getDescription();
                if (this$description == null) {
                    if (other$description != null) {
                        return false;
                    }
                } else if (!this$description.equals(other$description)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Uses only description, to match equals: a null description gives 1*59+0 = 59, otherwise the
     * result is 59 plus the string's hash code.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $description = this.getDescription();
        result = result * PRIME + ($description == null ? 0 : $description.hashCode());
        return result;
    }

    /**
     * Leaves every field unset, including mapCoordinates, so the coordinate accessors and
     * getLatLng throw NullPointerException until setMapCoordinates is called.
     */
    public Place() {
    }

    /**
     * Builds new coordinates from the two values; id stays 0 and the other strings stay null.
     */
    public Place(String description, double latitude, double longitude) {
        this.description = description;
        this.mapCoordinates = new MapCoordinates(latitude, longitude);
    }

    public Place(String unformatted, String description, double latitude, double longitude) {
        this.unformatted = unformatted;
        this.description = description;
        this.mapCoordinates = new MapCoordinates(latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; reordering either side
        // shifts every later read.
        dest.writeLong(this.id);
        dest.writeString(this.description);
        dest.writeString(this.userCurrentCountry);
        dest.writeString(this.userCurrentCity);
        dest.writeString(this.unformatted);
        // A null mapCoordinates is recorded by writeParcelable, and readParcelable then returns
        // null on the other side.
        dest.writeParcelable(this.mapCoordinates, 0);
    }

    private Place(Parcel in) {
        this.id = in.readLong();
        this.description = in.readString();
        this.userCurrentCountry = in.readString();
        this.userCurrentCity = in.readString();
        this.unformatted = in.readString();
        // Passes the MapCoordinates class loader so the nested object's class can be found when it
        // is rebuilt.
        this.mapCoordinates = in.readParcelable(MapCoordinates.class.getClassLoader());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public LatLng getLatLng() {
        // Builds a new LatLng on each call from the current latitude and longitude.
        return new LatLng(mapCoordinates.getLatitude(), mapCoordinates.getLongitude());
    }

    /**
     * Stores the given instance without copying, so later changes to it, or through the coordinate
     * setters below, are shared with whoever else holds it.
     */
    public void setMapCoordinates(MapCoordinates mapCoordinates) {
        this.mapCoordinates = mapCoordinates;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnformatted() {
        return unformatted;
    }

    public void setUnformatted(String unformatted) {
        this.unformatted = unformatted;
    }

    @Override
    public double getLatitude() {
        return mapCoordinates.getLatitude();
    }

    @Override
    public double getLongitude() {
        return mapCoordinates.getLongitude();
    }

    @Override
    public String getAddress() {
        return mapCoordinates.getAddress();
    }

    /**
     * Changes the shared MapCoordinates instance, so any other holder of the same object sees the
     * new value too.
     */
    @Override
    public void setLatitude(double latitude) {
        mapCoordinates.setLatitude(latitude);
    }

    @Override
    public void setLongitude(double longitude) {
        mapCoordinates.setLongitude(longitude);
    }

    @Override
    public void setAddress(String address) {
        mapCoordinates.setAddress(address);
    }

    public MapCoordinates getMapCoordinates() {
        return mapCoordinates;
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public String getUserCurrentCountry() {
        return this.userCurrentCountry;
    }

    public void setUserCurrentCountry(final String userCurrentCountry) {
        this.userCurrentCountry = userCurrentCountry;
    }

    public String getUserCurrentCity() {
        return this.userCurrentCity;
    }

    public void setUserCurrentCity(final String userCurrentCity) {
        this.userCurrentCity = userCurrentCity;
    }

    /**
     * True only when coordinates exist and the description is neither null nor the literal text
     * "null"; a description of "null" with coordinates set returns false.
     */
    public boolean hasPlace() {
        return (mapCoordinates != null) && (description != null) && !"null".equals(description);
    }

    @Override
    public String toString() {
        // Leaves out mapCoordinates, so two places that print the same may still differ in
        // position.
        return "Place{" +
                "id=" + id +
                ", description='" + description + '\'' +
                ", userCurrentCountry='" + userCurrentCountry + '\'' +
                ", userCurrentCity='" + userCurrentCity + '\'' +
                ", unformatted='" + unformatted + '\'' +
                '}';
    }
}
