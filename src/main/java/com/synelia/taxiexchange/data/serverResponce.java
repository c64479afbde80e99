package com.synelia.taxiexchange.data;

/**
 * The status code and body text of a server reply.
 */
public class serverResponce {
    private int statusCode;
    private String text;

    public serverResponce(int statusCode, String text) {
        this.statusCode = statusCode;
        this.text = text;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getText() {
        return text;
    }
}
