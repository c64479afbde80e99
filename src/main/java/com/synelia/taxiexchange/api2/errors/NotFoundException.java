package com.synelia.taxiexchange.api2.errors;

/**
 * The requested object could not be fetched.
 */
public class NotFoundException extends RuntimeException {

    public NotFoundException() {
    }
}
