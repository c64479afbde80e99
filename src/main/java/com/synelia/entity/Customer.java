/*
 * Holds the customer's account fields as sixteen strings and carries them between components as a
 * Parcelable. writeToParcel writes every field, and the private Parcel constructor reads them back
 * in the same order. CREATOR hands that constructor to the platform. The default payment method
 * and the home and work addresses have no setters, so within this class they are assigned only
 * when a customer is rebuilt from a parcel.
 */
package com.synelia.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Customer details sent at sign-up, login with a social account and profile update. Parcelable
 * only (not Serializable), so putExtra(String, customer) picks the Parcelable overload.
 */
public class Customer implements Parcelable {

    private String name;
    private String email;
    private String phone;
    private String country;
    private String countryCode;
    private String inviteCode;
    private String referralCode;
    private String pass;
    private String fb_id;
    private String google_id;
    private String oauthId;
    private String oauthType;
    private String oauthToken;
    private String default_payment_method;
    private String homeAddress;
    private String workAddress;

    /**
     * Leaves every field null; callers then set only the fields their request needs.
     */
    public Customer() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getFb_id() {
        return fb_id;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getGoogle_id() {
        return google_id;
    }

    public void setGoogle_id(String google_id) {
        this.google_id = google_id;
    }

    public String getOauthId() {
        return oauthId;
    }

    public void setOauthId(String oauthId) {
        this.oauthId = oauthId;
    }

    public String getOauthType() {
        return oauthType;
    }

    public void setOauthType(String oauthType) {
        this.oauthType = oauthType;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    /**
     * No setter exists for this value; the class assigns it only in the Parcel constructor.
     */
    public String getDefault_payment_method() {
        return default_payment_method;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match Customer(Parcel).
        dest.writeString(this.name);
        // Null strings survive the round trip, because Parcel.writeString accepts null and
        // readString returns it.
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.country);
        dest.writeString(this.countryCode);
        dest.writeString(this.inviteCode);
        dest.writeString(this.referralCode);
        dest.writeString(this.pass);
        dest.writeString(this.fb_id);
        dest.writeString(this.google_id);
        dest.writeString(this.oauthId);
        dest.writeString(this.oauthType);
        dest.writeString(this.oauthToken);
        dest.writeString(this.default_payment_method);
        dest.writeString(this.homeAddress);
        dest.writeString(this.workAddress);
    }

    /**
     * Must read in exactly the order writeToParcel writes. If a field is added or moved on one
     * side only, every later value shifts into the wrong field without any error.
     */
    private Customer(Parcel in) {
        this.name = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.country = in.readString();
        this.countryCode = in.readString();
        this.inviteCode = in.readString();
        this.referralCode = in.readString();
        this.pass = in.readString();
        this.fb_id = in.readString();
        this.google_id = in.readString();
        this.oauthId = in.readString();
        this.oauthType = in.readString();
        this.oauthToken = in.readString();
        this.default_payment_method = in.readString();
        this.homeAddress = in.readString();
        this.workAddress = in.readString();
    }

    /**
     * The platform looks this up by the name CREATOR to rebuild customers from a parcel, for
     * example from an Intent extra.
     */
    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel source) {
            return new Customer(source);
        }

        @Override
        public Customer[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the platform to fill.
            return new Customer[size];
        }
    };
}
