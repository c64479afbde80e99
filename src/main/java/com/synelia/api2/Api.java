/*
 * Single entry point that hands out each group of remote calls, one interface per area, with every
 * getter marked non-null.
 */
package com.synelia.api2;

import android.support.annotation.NonNull;

public interface Api {
    @NonNull
    CustomersApi getCustomersApi();

    @NonNull
    OrdersApi getOrdersApi();

    @NonNull
    PackageApi getPackageApi();

    @NonNull
    CabsApi getCabsApi();

    @NonNull
    EmergencyApi getEmergencyApi();

    @NonNull
    SmsApi getSmsApi();

    @NonNull
    SupportApi getSupportApi();

    @NonNull
    ImageUploadApi getImageApi();
}
