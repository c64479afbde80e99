/*
 * Holds the string keys for booking detail fields, such as date, time, start and final
 * destination, cab types, fare and status, so every caller uses the same spelling.
 */
package com.synelia.taxiexchange.constants;

public class BookingDetailsConstant {
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String BOOKING_TYPE = "booking_type";
    public static final String START = "start_destination";
    public static final String FINAL = "final_destination";
    public static final String DAYS = "days";
    public static final String CAB_TYPES = "cab_types";
    public static final String FARE = "fare";
    public static final String STATUS = "status";
    public static final String PACKAGE_TYPE = "package_type";
}
