package com.synelia.verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by SmsProcessor for SMS_RECEIVED while a verification code is awaited. Hands the
 * message (its "pdus" extras) back to SmsProcessor, which checks it for the code.
 */
public class IncomingSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, SmsProcessor.class);
        serviceIntent.putExtras(intent.getExtras());
        serviceIntent.putExtra(SmsProcessor.EXTRA_REQUEST_CODE, SmsProcessor.REQUEST_CODE_VERIFY);
        context.startService(serviceIntent);
    }
}
