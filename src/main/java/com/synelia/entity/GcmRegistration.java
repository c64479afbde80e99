package com.synelia.entity;

/**
 * The GCM registration id of this device, as sent to the server.
 */
public class GcmRegistration {

    private final String registrationId;

    public GcmRegistration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
