/*
 * Gson model whose constructor annotations mark both fields as non-null. equals and hashCode
 * dereference them directly and would throw if either were null, for example after Gson decoded a
 * payload without "phone".
 */
package com.synelia.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Name and phone number of a contact.
 */
public class ContactDetails {
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;

    public ContactDetails(@NonNull String name, @NonNull String phone) {
        this.name = name;
        this.phone = phone;
    }

    @NonNull
    public String getPhone() {
        return phone;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactDetails that = (ContactDetails) o;

        if (!name.equals(that.name)) return false;
        return phone.equals(that.phone);

    }

    @Override
    public int hashCode() {
        // Combines the two hashes with the standard 31 multiplier: the name hash times 31, plus
        // the phone hash.
        int result = name.hashCode();
        result = 31 * result + phone.hashCode();
        return result;
    }
}
