package com.synelia.taxiexchange;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1.0 reads android.os.Build$VERSION through the system class loader, whose uninstrumented
 * copy cannot initialise under Robolectric (an Error the library does not catch, so every
 * observeOn fails). This answers with the sandbox's SDK level instead.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowRxPlatform {
    @Implementation
    protected static int resolveAndroidApiVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
}
