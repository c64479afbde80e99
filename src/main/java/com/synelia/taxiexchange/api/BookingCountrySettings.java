/*
 * Holds per-country booking options: the country, its package names and three flags for
 * destination requirements and one-screen mode. It is Parcelable so it can travel in Intents or
 * Bundles, and writeToParcel and the private Parcel constructor must handle the fields in the same
 * order.
 */
package com.synelia.taxiexchange.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookingCountrySettings implements Parcelable {
    String country;
    private ArrayList<String> packages;
    /**
     * Defaults for a new instance: point-to-point needs a destination, hourly does not, and
     * one-screen mode is off.
     */
    boolean p2pDestinationMandatory = true;
    boolean hourlyDestinationMandatory = false;
    boolean oneScreenApp = false;


    public BookingCountrySettings(){

    }

    /**
     * Reads in exactly the order writeToParcel writes: country, packages, then the three flags.
     * Adding a field means changing both places at the same position.
     */
    private BookingCountrySettings(Parcel in) {
        country = in.readString();
        packages = in.createStringArrayList();
        // Booleans travel as ints; 1 reads back as true and any other value as false.
        p2pDestinationMandatory = in.readInt()==1;
        hourlyDestinationMandatory = in.readInt()==1;
        oneScreenApp = in.readInt()==1;
    }

    //getter
    public String getCountry() {
        return country;
    }

    //setter
    public void setCountry(String country) {
        this.country = country;
    }

    public ArrayList<String> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<String> packages) {
        this.packages = packages;
    }

    public boolean isP2pDestinationMandatory() {
        return p2pDestinationMandatory;
    }

    public void setP2pDestinationMandatory(boolean p2pDestinationMandatory) {
        this.p2pDestinationMandatory = p2pDestinationMandatory;
    }

    public boolean isHourlyDestinationMandatory() {
        return hourlyDestinationMandatory;
    }

    public void setHourlyDestinationMandatory(boolean hourlyDestinationMandatory) {
        this.hourlyDestinationMandatory = hourlyDestinationMandatory;
    }

    public boolean isOneScreenApp() {
        return oneScreenApp;
    }

    public void setOneScreenApp(boolean oneScreenApp) {
        this.oneScreenApp = oneScreenApp;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeStringList(packages);
        dest.writeInt(p2pDestinationMandatory?1:0);
        dest.writeInt(hourlyDestinationMandatory?1:0);
        dest.writeInt(oneScreenApp?1:0);
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<BookingCountrySettings> CREATOR
            = new Parcelable.Creator<BookingCountrySettings>() {
        public BookingCountrySettings createFromParcel(Parcel in) {
            return new BookingCountrySettings(in);
        }

        public BookingCountrySettings[] newArray(int size) {
            return new BookingCountrySettings[size];
        }
    };
}
