package com.synelia.taxiexchange;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

/** The device's media scanner: leaves a file as a file Uri. */
@Implements(MediaStore.class)
public class ShadowMediaStore {
    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.fromFile(file);
    }
}
