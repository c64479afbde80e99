/*
 * Holds the inputs of a fare estimate: origin, an optional destination, a booking type string, and
 * for hourly bookings a package type and day count. OrderManager.getApproximatedOrderData reads
 * these values to build its request.
 */
package com.synelia.taxiexchange.api;

import com.synelia.entity.Place;

public class PreOrder {
    private Place origin;
    private Place destination;
    private String bookingType;
    private String packageType;
    private int days;

    public Place getStartLocation() {
        return origin;
    }

    public void setOrigin(Place origin) {
        this.origin = origin;
    }

    public Place getEndLocation() {
        return destination;
    }

    public void setDestination(Place destination) {
        this.destination = destination;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public int getDays() {
        // A stored 0, which is also the value before setDays is called, reads as 1; negative
        // values are returned unchanged.
        return days == 0 ? 1 : days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
