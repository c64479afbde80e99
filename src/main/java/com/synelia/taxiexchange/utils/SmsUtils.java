/*
 * Sends a text message through the default SmsManager, splitting long text so it still goes out.
 */
package com.synelia.taxiexchange.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.SmsManager;

import java.util.ArrayList;

public final class SmsUtils {

    private SmsUtils() {
    }

    public static void sendSms(@NonNull Context context, @NonNull String phone, @NonNull String message) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits the text into parts that each fit one SMS. Each part is then sent
        // as one multipart message with no sent or delivery intents, so the caller gets no result
        // back.
        ArrayList<String> strings = smsManager.divideMessage(message);
        smsManager.sendMultipartTextMessage(phone, null, strings, null, null);
    }

}
