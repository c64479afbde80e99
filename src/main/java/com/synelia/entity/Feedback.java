package com.synelia.entity;

/**
 * Feedback record the server returns: its id and the phone it belongs to.
 */
public class Feedback {

    private long id;
    private String phone;

    public void setId(long id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
