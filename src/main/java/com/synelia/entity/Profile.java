/*
 * Read-only profile holder that Gson fills. Every getter returns the field exactly as parsed. When
 * a key is absent from the reply, its string, the image and the wallet list stay null, and both
 * counts stay 0.
 */
package com.synelia.entity;

import com.google.gson.annotations.SerializedName;
import com.synelia.models.CurrencyGroup;
import com.synelia.models.ResponseImageUpload;

import java.util.List;

/**
 * The customer's profile as Gson reads it from customers/profile and customers/update_profile.
 * Keys are the field names.
 */
public class Profile {

    private String name;
    private String phone;
    private String email;
    private String country;
    private String home_address;
    private String work_address;
    private String invite_code;
    private String default_payment_method;
    /**
     * The numbers of rides and invitees; each is 0 when the reply omits it.
     */
    private int total_ride;
    private int total_invitee;
    private ResponseImageUpload.Image image;

    /**
     * Public field mapped from multi_currency_wallets. Callers read it directly, since it has no
     * getter.
     */
    @SerializedName("multi_currency_wallets")
    public List<CurrencyGroup> mMultiCurrencyWallets;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getHome_address() {
        return home_address;
    }

    public String getWork_address() {
        return work_address;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public String getDefault_payment_method() {
        return default_payment_method;
    }

    public int getTotal_ride() {
        return total_ride;
    }

    public int getTotal_invitee() {
        return total_invitee;
    }

    /**
     * Null when the customer has no photo.
     */
    public ResponseImageUpload.Image getImage() {
        return image;
    }
}
