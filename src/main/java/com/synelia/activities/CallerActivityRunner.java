/*
 * Dials a number directly by firing an ACTION_CALL intent with a tel: URI, started from the
 * injected context.
 */
package com.synelia.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

/**
 * Places a phone call to the given number (needs CALL_PHONE).
 */
public class CallerActivityRunner {
    private final Context context;

    @Inject
    public CallerActivityRunner(Context context) {
        this.context = context;
    }

    public void startCallingActivity(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // Required when the context is not an activity; without this flag, startActivity from such
        // a context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
