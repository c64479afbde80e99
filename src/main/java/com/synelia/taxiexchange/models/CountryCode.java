/*
 * Pairs a country with its code as an immutable value whose identity is both strings.
 */
package com.synelia.taxiexchange.models;

import android.support.annotation.NonNull;

public final class CountryCode {

    private String country;
    private String code;

    public CountryCode(@NonNull String country, @NonNull String code) {
        this.country = country;
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CountryCode that = (CountryCode) o;
        // Both fields must be non-null, as the constructor's annotations require, since equals and
        // hashCode call methods on them directly.
        return country.equals(that.country) && code.equals(that.code);
    }

    @Override
    public int hashCode() {
        int result = country.hashCode();
        result = 31 * result + code.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Only the country is returned, so anything rendering this object as text shows the
        // country without its code.
        return country;
    }
}
