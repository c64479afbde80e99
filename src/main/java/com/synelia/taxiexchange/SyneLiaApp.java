package com.synelia.taxiexchange;

import android.app.Application;

import com.synelia.taxiexchange.api.BookingSettings;

/**
 * The application. Holds the booking settings fetched by the splash and destination screens.
 * RoboGuice reads its modules from the string-array roboguice_modules.
 */
public class SyneLiaApp extends Application {
    private BookingSettings bookingSettings;

    public BookingSettings getBookingSettings() {
        return bookingSettings;
    }

    public void setBookingSettings(BookingSettings bookingSettings) {
        this.bookingSettings = bookingSettings;
    }
}
