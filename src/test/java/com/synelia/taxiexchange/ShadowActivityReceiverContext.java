package com.synelia.taxiexchange;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Android hands a receiver registered on an activity that activity as its context; Robolectric
 * hands it the sender's. This gives an activity's own (inner class) receivers their activity.
 */
@Implements(BroadcastReceiver.class)
public class ShadowActivityReceiverContext extends ShadowBroadcastReceiver {
    @RealObject
    BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (Field f : real.getClass().getDeclaredFields()) {
            if (f.getName().startsWith("this$") && Activity.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                try {
                    context = (Context) f.get(real);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        super.onReceive(context, intent, abort);
    }
}
