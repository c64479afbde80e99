/*
 * Raises an emergency alert for an order through the server's emergency API. If that call fails,
 * it texts each stored trusted contact instead. The contact list is mutable state supplied from
 * outside through the setter; if it is still null when the fallback runs, no SMS is sent. The
 * fallback builds one shared message from the user's stored name, the driver's name, phone and
 * registration, and either a map link to the last known position or a localized "unknown location"
 * text.
 */
package com.synelia.taxiexchange.emergency;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.entity.Order;
import com.synelia.models.Response;
import com.synelia.models.TrustedContact;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.utils.SmsUtils;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Func1;

public class EmergencyNotifier {

    /**
     * Filled with latitude then longitude by String.format with Locale.US, so the decimal
     * separator is a dot on any device locale; %f gives six decimals, e.g. 48.85 and 2.35 become
     * "48.850000,2.350000".
     */
    private static final String GOOGLE_MAPS_LINK = "http://www.google.com/maps/place/%f,%f";
    @Inject
    private Api api;
    @Inject
    private Context context;
    @Inject
    private PreferencesStorage preferencesStorage;
    private List<TrustedContact> trustedContacts;

    @Nullable
    public List<TrustedContact> getTrustedContacts() {
        return trustedContacts;
    }

    public void setTrustedContacts(
            @Nullable List<TrustedContact> trustedContacts) {
        this.trustedContacts = trustedContacts;
    }

    /**
     * Any error from the alert call is replaced: the SMS fallback runs inside the error handler
     * and the subscriber then receives a success Response(true), so callers cannot tell which path
     * delivered the alert.
     */
    @NonNull
    public Observable<Response> sendMessage(@NonNull final Order order, @Nullable final LatLng lastUserLocation) {
        return api.getEmergencyApi().alert(order.getOrderId())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Response>>() {

                    @Override
                    public Observable<? extends Response> call(Throwable throwable) {
                        sendMessageToTrustedContactsManually(
                                preferencesStorage.getName(), order, lastUserLocation);
                        return Observable.just(new Response(true));
                    }
                });
    }

    private void sendMessageToTrustedContactsManually(
            @NonNull String name, @NonNull Order order, @Nullable LatLng lastUserLocation) {
        // A null list means contacts were never supplied; the method then does nothing and still
        // reports success through sendMessage.
        if (trustedContacts != null) {
            String lastKnownLocation = context.getString(
                    R.string.tracking_emergency_unknown_location);
            // Without a known position the localized placeholder text stays in the message.
            if (lastUserLocation != null) {
                lastKnownLocation = String.format(Locale.US, GOOGLE_MAPS_LINK,
                        lastUserLocation.latitude, lastUserLocation.longitude);
            }
            // The string resource takes five arguments in this order: user name, location text,
            // driver name, driver phone, driver registration.
            String message = context.getString(R.string.tracking_emergency_alert_message,
                    name,
                    lastKnownLocation,
                    order.getDriver().getName(),
                    order.getDriver().getPhone(),
                    order.getDriver().getRegistration());
            // One SMS per contact with identical text; an empty list sends nothing.
            for (TrustedContact contact : trustedContacts) {
                SmsUtils.sendSms(context, contact.getPhone(), message);
            }
        }
    }

}
