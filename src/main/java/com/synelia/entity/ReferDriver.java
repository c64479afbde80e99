/*
 * Describes one driver referral: the referred driver's phone, name and city, a referral date, a
 * status string and the referring Customer. Statuses are the five constants below, and a static
 * map turns each one into a string resource id for display. Instances cross component boundaries
 * through Parcel, where a -1 value stands for a missing date.
 */
package com.synelia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.synelia.R;

import java.util.HashMap;
import java.util.Map;

public class ReferDriver implements Parcelable{

    public static final String STATUS_RECEIVED = "received";
    public static final String STATUS_CONTACTED = "contacted";
    public static final String STATUS_JOINED = "joined";
    public static final String STATUS_REFUSED = "refused";
    public static final String STATUS_REJECTED = "rejected";

    /**
     * Filled once in the static block and shared by all instances; only the five STATUS_ keys are
     * present.
     */
    private static Map<String, Integer> status_description = new HashMap<>();
    static {
        status_description.put(STATUS_RECEIVED, R.string.refer_item_received);
        status_description.put(STATUS_CONTACTED, R.string.refer_item_contacted);
        status_description.put(STATUS_JOINED, R.string.refer_item_joined);
        status_description.put(STATUS_REFUSED, R.string.refer_item_refused);
        status_description.put(STATUS_REJECTED, R.string.refer_item_rejected);
    }

    private long referID;
    private String driverPhone;
    /**
     * Boxed so that a referral can have no date; null is carried through Parcel as -1.
     */
    private Long referDate;
    private String status;
    private String driverCity;
    private String driverName;
    private Customer customer;

    /**
     * Looks up the status passed in, not the field. The Integer result is unboxed, so null or any
     * status outside the five keys makes get return null and the call throws NullPointerException.
     */
    public int getStatusDescription(String status) {

        return status_description.get(status);
    }

    public long getReferID() {
        return referID;
    }

    public void setReferID(long referID) {
        this.referID = referID;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public Long getReferDate() {
        return referDate;
    }

    public void setReferDate(Long referDate) {
        this.referDate = referDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverCity() {
        return driverCity;
    }

    public void setDriverCity(String driverCity) {
        this.driverCity = driverCity;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.referID);
        dest.writeString(this.driverPhone);
        // Encodes a missing date as -1, so a stored date of exactly -1 comes back as null after a
        // round trip.
        dest.writeLong(this.referDate == null ? -1 : this.referDate);
        dest.writeString(this.status);
        dest.writeString(this.driverCity);
        dest.writeString(this.driverName);
        // Customer must be Parcelable; the caller's flags are passed on unchanged.
        dest.writeParcelable(this.customer, flags);
    }

    public ReferDriver() {
    }

    private ReferDriver(Parcel in) {
        this.referID = in.readLong();
        this.driverPhone = in.readString();
        long tmpReferDate = in.readLong();
        // Turns the -1 value back into null; any other value, including 0, is kept.
        this.referDate = tmpReferDate == -1 ? null : tmpReferDate;
        this.status = in.readString();
        this.driverCity = in.readString();
        this.driverName = in.readString();
        this.customer = in.readParcelable(Customer.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReferDriver> CREATOR = new Parcelable.Creator<ReferDriver>() {
        @Override
        public ReferDriver createFromParcel(Parcel source) {
            return new ReferDriver(source);
        }

        @Override
        public ReferDriver[] newArray(int size) {
            return new ReferDriver[size];
        }
    };
}
