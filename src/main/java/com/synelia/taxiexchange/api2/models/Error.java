/*
 * Gson target for an error reply; getError gives its "error" text, or null.
 */
package com.synelia.taxiexchange.api2.models;

import com.google.gson.annotations.SerializedName;

/**
 * An error reply {error}.
 */
public class Error {

    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }
}
