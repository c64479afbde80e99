/*
 * Parcelable holder for server-supplied booking settings: default cab types, a multiple-booking
 * flag, a Places key and a minimum ASAP time lag. PropertiesJsonParser fills it from JSON. Moving
 * it through a Parcel depends on writeToParcel and the private Parcel constructor handling fields
 * in the same order.
 */
package com.synelia.taxiexchange.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Properties implements Parcelable{

    private ArrayList<String> defaultCabTypes;
    /**
     * SINGLE and MULTIPLE name the expected values of allowMutipleCabBookings; the setter accepts
     * any int without checking.
     */
    public static final int SINGLE = 0;
    public static final int MULTIPLE = 1;

    private int mutipleCabBookings;
    private String googlePlacesKey;
    private int asapMinTimeLag;

    public String getGooglePlacesKey() {
        return googlePlacesKey;
    }


    public void setGooglePlacesKey(String key) {
        this.googlePlacesKey = key;
    }

    public ArrayList<String> getDefaultCabTypes() {
        return defaultCabTypes;
    }

    public void setDefaultCabTypes(ArrayList<String> cabTypes) {
        this.defaultCabTypes = cabTypes;
    }

    public int allowMutipleCabBookings() {
        return mutipleCabBookings;
    }

    public void setAllowMultipleCabBookings(int allow) {
        this.mutipleCabBookings = allow;
    }

    public int getAsapMinTimeLag() {
        return asapMinTimeLag;
    }

    public void setAsapMinTimeLag(int lag) {
        this.asapMinTimeLag = lag;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the list, then the int, then the string; the Parcel constructor must read them back
     * in exactly this order or values are decoded into the wrong fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.defaultCabTypes);
        dest.writeInt(this.mutipleCabBookings);
        dest.writeString(this.googlePlacesKey);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Properties> CREATOR = new Parcelable.Creator<Properties>() {
        public Properties createFromParcel(Parcel source) {
            return new Properties(source);
        }

        public Properties[] newArray(int size) {
            return new Properties[size];
        }
    };
        private Properties(Parcel in) {
            this.defaultCabTypes = in.createStringArrayList();
            this.mutipleCabBookings = in.readInt();
            this.googlePlacesKey = in.readString();
        }

    public Properties() {

    }

}
